/*
 * Shared constants for result codes, request kinds, messages, region modes and the log tag, plus
 * an enum that maps each supported language to its lowercase locale code.
 */
package com.dh.framework.constant;

public abstract class DHConst {

    public static final int RET_OK = 0;
    public static final int RET_FAIL = 1;
    /**
     * Request codes are a separate set from the RET_ codes, so REQ_INIT and RET_OK both being 0
     * does not link them.
     */
    public static final int REQ_INIT = 0;
    public static final int REQ_EXIT = 3;
    public static final String MSG_OK = "operation ok";
    public static final String MSG_FAIL = "operation fail";
    public static final String MSG_NET_FAIL = "device has no active network";
    public static final int MODE_OVERSEA = 0;
    public static final int MODE_DOMESTIC = 1;
    public static final String MSG_FAIL_CONTEXT_NULL = "no context referenced";
    public static final String LOG_TAG = "DHUnion";
    public static final String MSG_FAIL_INIT_PARAMS = "init params fail";

    public static enum Language {
        DEFAULT("default"),
        EN_US("en-us"),
        ZH_CH("zh-cn"),
        ZH_TW("zh-tw"),
        KO_KR("ko-kr"),
        IN_ID("in-id"),
        DE_DE("de-de"),
        ES_ES("es-es"),
        FR_FR("fr-fr"),
        JA_JP("ja-jp"),
        PT_PT("pt-pt"),
        RU_RU("ru-ru"),
        TH_TH("th-th");
        private String name;

        private Language(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Finds the constant by declaration order: getName(2) gives "zh-cn", and any index outside
         * 0 to 12 gives the empty string.
         */
        public static String getName(int index) {
            for (Language s : Language.values()) {
                if (s.ordinal() == index) {
                    return s.name;
                }
            }
            return "";
        }

        /**
         * Enum constants are single shared objects, so this changes the code returned for that
         * language everywhere in the process.
         */
        public void setName(String name) {
            this.name = name;
        }
    }
}
