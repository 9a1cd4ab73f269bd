/*
 * Encodes a Map.Entry as two additions to the encoder context, the key first and then the value,
 * each under a constant from the proto encoders package.
 */
package app.encoding;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;
import java.util.Map;

public final class MapEntryEncoder implements ObjectEncoder {
  /**
   * Holds no state, so one shared instance serves every call.
   */
  public static final MapEntryEncoder INSTANCE = new MapEntryEncoder();

  @Override
  public final void encode(Object object, Object encoderContext) throws IOException {
    // Anything but a Map.Entry throws ClassCastException here; a null key or value is passed to
    // the context as is.
    Map.Entry entry = (Map.Entry) object;
    ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) encoderContext;
    objectEncoderContext.add(com.google.firebase.encoders.proto.a_2.g, entry.getKey());
    objectEncoderContext.add(com.google.firebase.encoders.proto.a_2.h, entry.getValue());
  }
}
