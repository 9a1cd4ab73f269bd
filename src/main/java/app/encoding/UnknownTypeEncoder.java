/*
 * Fallback encoder that never writes output: every call throws EncodingException naming the
 * canonical class of the object it was given.
 */
package app.encoding;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class UnknownTypeEncoder implements ObjectEncoder {
  public static final UnknownTypeEncoder INSTANCE = new UnknownTypeEncoder();

  @Override
  public final void encode(Object object, Object encoderContext) {
    ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) encoderContext;
    StringBuilder message = new StringBuilder("Couldn't find encoder for type ");
    // getCanonicalName gives null for anonymous and local classes, so the message then ends in
    // null; a null object throws NullPointerException here.
    message.append(object.getClass().getCanonicalName());
    throw new EncodingException(message.toString());
  }
}
