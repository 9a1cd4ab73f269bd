/*
 * Discards every byte written and only adds its count to byteCount, giving an output's size
 * without keeping the bytes.
 */
package app.encoding;

import androidx.annotation.NonNull;

import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {
  public long byteCount = 0;

  @Override
  public void write(int oneByte) {
    byteCount++;
  }

  @Override
  public void write(byte[] bytes) {
    byteCount += bytes.length;
  }

  @Override
  public void write(@NonNull byte[] bytes, int off, int len) {
    // The sum check also catches int overflow: off 1 with len Integer.MAX_VALUE wraps negative and
    // is rejected.
    if (off < 0 || off > bytes.length || len < 0 || off + len > bytes.length || off + len < 0) {
      throw new IndexOutOfBoundsException();
    }
    byteCount += len;
  }
}
