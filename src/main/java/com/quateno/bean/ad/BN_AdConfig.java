package com.quateno.bean.ad;

/**
 * Ad timing configuration from the CDN. Each entry fN holds its value as text in n (for example
 * seconds or a count).
 */
public class BN_AdConfig {
    private ParamsBean params;

    public ParamsBean getParams() {
        return params;
    }

    public static class ParamsBean {
        private F2Bean f2;
        private F2Bean f3;
        private F2Bean f4;
        private F2Bean f5;
        private F2Bean f7;
        private F2Bean f8;

        public F2Bean getF2() {
            return f2;
        }

        public F2Bean getF3() {
            return f3;
        }

        public F2Bean getF4() {
            return f4;
        }

        public F2Bean getF5() {
            return f5;
        }

        public F2Bean getF7() {
            return f7;
        }

        public F2Bean getF8() {
            return f8;
        }

        public static class F2Bean {
            private String n;

            public String getN() {
                return n;
            }
        }
    }
}
