/*
 * Firebase value encoder that passes a String value straight to the ValueEncoderContext. Its
 * single shared INSTANCE holds no state.
 */
package app.json.encoders;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

public final class StringValueEncoder implements ValueEncoder {
    public static final StringValueEncoder INSTANCE = new StringValueEncoder();

    @Override
    public final void encode(Object value, Object ctx) throws IOException {
        // A value that is not a String throws ClassCastException, while null passes the cast and
        // is handed to add unchanged.
        String string = (String)value;
        ValueEncoderContext valueEncoder = (ValueEncoderContext)ctx;
        valueEncoder.add(string);
    }
}
