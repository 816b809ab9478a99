package com.evrebex.synevel.system;

public final class R {

    private R() {
    }

    public  static final class string {

        private string() {
        }

        public static final int error_application_crash = 2131755078;
        public static final int unknown_app_name = 2131755385;
    }
}
