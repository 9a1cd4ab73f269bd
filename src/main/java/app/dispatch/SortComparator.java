/*
 * Comparator whose ordering depends on type: 0 orders d_2 entries, and any other value orders
 * Scope objects by their URI strings.
 */
package app.dispatch;

import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int type;

    public SortComparator(int type) {
        this.type = type;
    }

    @Override
    public final int compare(Object name, Object name2) {
        switch (type) {
            case 0:
                cn.jiguang.ad.d_2 left = (cn.jiguang.ad.d_2) name;
                cn.jiguang.ad.d_2 right = (cn.jiguang.ad.d_2) name2;
                // Equal entries compare as 0. Otherwise higher b comes first, then higher e, then
                // smaller d, then c.
                if (!left.equals(right)) {
                    if (left.b > right.b) return -1;
                    if (left.b >= right.b) {
                        if (left.e > right.e) return -1;
                        if (left.e >= right.e) {
                            // d decides only when both values are nonzero.
                            if (left.d != 0 && right.d != 0) {
                                if (left.d < right.d) return -1;
                                if (left.d > right.d) return 1;
                            }
                            // If either c is zero, the entries tie.
                            if (left.c == 0) return 0;
                            if (right.c == 0) return 0;
                            // c values within 180000 of each other tie. With right.c 300000: left
                            // 500000 gives -1, left 400000 gives 0, and left 100000 falls through
                            // to 1.
                            if (left.c > right.c + 180000) return -1;
                            if (left.c >= right.c - 180000) return 0;
                        }
                    }
                    // Reached when left has lower b, lower e, or a c more than 180000 below
                    // right's.
                    return 1;
                }
                return 0;
            default:
                Scope scope1 = (Scope) name;
                Scope scope2 = (Scope) name2;
                return scope1.getScopeUri().compareTo(scope2.getScopeUri());
        }
    }
}
