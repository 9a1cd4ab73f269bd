/*
 * Firebase value encoder that writes a value as a primitive boolean through the
 * ValueEncoderContext. Its single shared INSTANCE holds no state.
 */
package app.json.encoders;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

public final class BooleanValueEncoder implements ValueEncoder {
    public static final BooleanValueEncoder INSTANCE = new BooleanValueEncoder();

    @Override
    public final void encode(Object value, Object ctx) throws IOException {
        // Unboxing throws ClassCastException for a non-Boolean value and NullPointerException for
        // null.
        boolean bool = (Boolean)value;
        ValueEncoderContext valueEncoder = (ValueEncoderContext)ctx;
        valueEncoder.add(bool);
    }
}
