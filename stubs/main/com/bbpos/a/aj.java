// Stand-in for the reader vendor's serial port class (not served): opens the device file and
// gives its input (b) and output (c) streams; c() closes them.
package com.bbpos.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class aj {
    public InputStream b;
    public OutputStream c;

    public aj(File device) throws SecurityException, IOException {
        b = new FileInputStream(device);
        try {
            c = new FileOutputStream(device);
        } catch (IOException e) {
            b.close();
            throw e;
        }
    }

    public void c() {
        try {
            b.close();
            c.close();
        } catch (IOException e) {
        }
    }
}
