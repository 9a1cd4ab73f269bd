/*
 * Orders files newest first by last-modified time; e.g. left at 50 and right at 90 gives 1,
 * putting right first.
 */
package app.tasks;

import java.io.File;
import java.util.Comparator;

public final class NewestFirstComparator implements Comparator {
   @Override
   public final int compare(Object leftObj, Object rightObj) {
      File left = (File)leftObj;
      File right = (File)rightObj;
      long diff = left.lastModified() - right.lastModified();
      if (diff < 0) {
         return 1;
      } else {
         return diff == 0 ? 0 : -1;
      }
   }
}
