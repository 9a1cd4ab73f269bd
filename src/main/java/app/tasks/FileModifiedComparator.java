/*
 * Sorts files by last-modified time, newest first; e.g. lhs at 200 and rhs at 100 gives -1,
 * placing lhs earlier.
 */
package app.tasks;

import java.io.File;
import java.util.Comparator;

public final class FileModifiedComparator implements Comparator {
   @Override
   public final int compare(Object leftObj, Object rightObj) {
      File lhs = (File)leftObj;
      File rhs = (File)rightObj;
      long diff = lhs.lastModified() - rhs.lastModified();
      if (diff < 0) {
         return 1;
      } else {
         return diff == 0 ? 0 : -1;
      }
   }
}
