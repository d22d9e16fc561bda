// Stand-in for the in-app billing helper (common.IabHelperImpl): no billing service can be had here,
// so billing is never supported and nothing is paid.
package common;

public final class IabHelperImpl {
    public static boolean isBillingSupported() {
        return false;
    }
}
