package cn.edu.pellazo.aicfe.goots.callback;

public interface LiveStateListener {
    void onStart();

    void onStop2();

    void onPause2();

    void onResume2();

    void onDestroy2();
}
