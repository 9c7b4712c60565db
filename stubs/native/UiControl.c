/*
 * Stand-in for the reading engine's native library libUiControl.so, which can't be had here.
 * IReaderApplication loads it at start (System.loadLibrary("UiControl")); this empty library
 * lets that call return on the JVM. It holds no engine code.
 */
