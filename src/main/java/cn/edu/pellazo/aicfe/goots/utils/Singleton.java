/*
 * Provides one shared instance through a nested holder class, whose loading creates it only when
 * getInstance first runs.
 */
package cn.edu.pellazo.aicfe.goots.utils;

public class Singleton {

    public void setEnabled(boolean isDebug) {
    }

    private static class SingletonHolder {
        public static final Singleton INSTANCE = new Singleton();
    }

    public static Singleton getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
