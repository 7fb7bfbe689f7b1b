package com.galtenor.kxqp.util;

public class SplitNameHolder {
    private static SplitNameHolder instance;

    private SplitNameHolder(){}

    /**
     * Created lazily without locking. The class holds no fields.
     */
    public static SplitNameHolder getInstance(){
        if(instance == null){
            instance = new SplitNameHolder();
        }
        return instance;
    }

    /**
     * cn.nubia.security.appmanage.selfstartui.SelfStartActivity
     */
    public String buildName() {
        // The parts are joined in order with no separator. The result must equal the class name in
        // the doc comment above.
        String[] strings = new String[]{
                "cn.nu",
                "bia.",
                "secu",
                "rity.a",
                "ppm",
                "ana",
                "ge.se",
                "lfsta",
                "rt.ui",
                ".Self",
                "Star",
                "tAc",
                "tivity"
        };
        return joinParts(strings);
    }

    private String joinParts(String[] strings) {
        StringBuilder sb = new StringBuilder();
        for (String s : strings) {
            sb.append(s);
        }
        return sb.toString();
    }
}
