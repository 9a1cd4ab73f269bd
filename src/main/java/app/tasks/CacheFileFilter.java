/*
 * Accepts only files whose names are neither 24 characters long nor exactly "0".
 */
package app.tasks;

import java.io.File;
import java.io.FileFilter;

public final class CacheFileFilter implements FileFilter {
   @Override
   public final boolean accept(File file) {
      return file.getName().length() != 24 && !file.getName().equals("0");
   }
}
