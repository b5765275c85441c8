// Stand-in for the vendor ad SDK (com.qb.adsdk.x, obfuscated name): request parameters of a native
// express ad, the express view size in dp (height 0 = as high as the ad needs).
package com.qb.adsdk;

public class x {
    final float widthDp;
    final float heightDp;

    private x(float widthDp, float heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public static Builder i() {
        return new Builder();
    }

    public static class Builder {
        private float widthDp;
        private float heightDp;

        public Builder a(float widthDp, float heightDp) {
            this.widthDp = widthDp;
            this.heightDp = heightDp;
            return this;
        }

        public x a() {
            return new x(widthDp, heightDp);
        }
    }
}
