/*
 * Collects written characters and sends each completed line to the Android verbose log under the
 * tag GLSurfaceView; flush and close send any unfinished line.
 */
package graphics3d;

import android.util.Log;

import java.io.Writer;

final class LogWriter extends Writer {
    private StringBuilder buffer = new StringBuilder();

    private void logBuffer() {
        if (buffer.length() > 0) {
            Log.v( "GLSurfaceView", buffer.toString() );
            buffer.delete(0, buffer.length());
            }
    	}

    @Override public void close() {
        logBuffer();
    	}

    @Override public void flush() {
        logBuffer();
    	}

    @Override public void write(char[] cbuf, int off, int len) {
        for (int i = 0; i < len; i++) {
            char c = cbuf[ off + i ];
            // The newline itself is not logged, and an empty line logs nothing.
            if (c == '\n') {
                logBuffer();
                } 
            else {
                buffer.append(c);
                }
            }
    	}
 	}
