package com.drabenex.nativeInput;

public final class R {
    private R() {}
    public static final class id {
        private id() {}
        public static final int nativeInputContainer = 2131165614;
        public static final int textArea = 2131165691;
    }
    public static final class string {
        private string() {}
        public static final int app_name = 2131558427;
    }
    public static final class styleable {
        private styleable() {}
        public static final int NativeInputLayout_android_inputType = 0;
        public static final int NativeInputLayout_android_imeOptions = 1;
        public static final int[] NativeInputLayout = {
            16843296, 16843364
        };
    }

    public static final class layout {
        private layout() {}
        public static final int input = 2131361888;
    }
}
