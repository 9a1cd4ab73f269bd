/*
 * Object encoder that always fails: encoding any value throws an EncodingException whose message
 * names the value's class.
 */
package app.json.encoders;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class NoOpObjectEncoder implements ObjectEncoder {
    public static final NoOpObjectEncoder INSTANCE = new NoOpObjectEncoder();

    @Override
    public final void encode(Object value, Object ctx) {
        ObjectEncoderContext encoder = (ObjectEncoderContext)ctx;
        // A null value throws NullPointerException at getClass instead. An anonymous class has no
        // canonical name, so the message ends in null.
        throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }
}
