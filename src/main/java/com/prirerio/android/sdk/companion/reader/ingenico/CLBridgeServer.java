/*
 * Moves raw bytes between the app and a local TCP peer on a given port, exchanging payloads as hex
 * strings with a PaymentEventListener. The constructor starts a setup thread. In server mode it
 * listens on the port, asks the callback to send the payment command, then waits for the peer. In
 * client mode it connects to the port on the loopback address. Once a socket has streams, a reader
 * thread collects one response for the callback, and writeIssuerScriptThread writes hex-decoded
 * payloads on their own threads. closeStreams tears down the shared socket and stream fields and
 * calls onTransactionFinished at most once.
 */
package com.prirerio.android.sdk.companion.reader.ingenico;

import com.prirerio.android.sdk.util.CLLoggingHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.HexCodec;
import unnamed.PaymentEventListener;

public class CLBridgeServer {
    private static final String TAG = CLBridgeServer.class.getSimpleName();
    private Thread socketServerThread;

    private boolean isRunning;
    private int mPort;
    private int mCount;
    private int mLoopsNb;
    private int mTailleBuf;
    private boolean mIsAndroidServer;
    private Socket tcpSocket;
    private ServerSocket tcpServerSocket;
    private InputStream inputStream;
    private OutputStream outputStream;

    private PaymentEventListener bridgerServerCallback;

    private long timeElapsed;

    /**
     * Set true by the first closeStreams call that has a callback and never reset, so
     * onTransactionFinished fires at most once per instance.
     */
    private boolean isClosed;


    /**
     * The SocketSetupThread constructor runs here on the caller's thread, so getPort already
     * returns port; only run() executes on the started thread.
     */
    public CLBridgeServer(int port, int tailleBuf, int loopsNb, boolean isAndroidServer, PaymentEventListener bridgerServerCallback){
        this.bridgerServerCallback = bridgerServerCallback;
        socketServerThread = new Thread(new SocketSetupThread(port, tailleBuf, loopsNb, isAndroidServer));
        socketServerThread.start();
    }

    /**
     * Starts no thread and sets no callback, so onDestroy on such an instance closes nothing and
     * reports nothing.
     */
    public CLBridgeServer() {
    }

    public int getPort(){
        return(mPort);
    }

    /**
     * To Destroy object when Transaction is completed
     */
    public void onDestroy(){
        closeStreams();
    }

    /**
     * Check whether the TCPServerSocket is already Bind
     * @return TRUE if it already bind, FALSE when it doesn't
     */
    public boolean isBound(){
        return(tcpServerSocket.isBound());
    }

    public Socket getTcpSocket(){
        return(tcpSocket);
    }

    /**
     * Initialise thread to write issuer script.
     * @param payload to write from issuer script.
     */
    public void writeIssuerScriptThread(String payload){
        // Reads the field once so a concurrent closeStreams cannot null it between the check and
        // the use; with no socket yet, the payload is dropped.
        Socket socket = tcpSocket;
        if(socket != null)
            new Thread(new ScriptWriterThread(socket, payload)).start();
    }

    /**
     * Synchronized because the setup, writer and reader threads and onDestroy may all call it.
     * Closing the server socket first makes a blocked accept() throw, and each close has its own
     * try so one failure does not stop the rest.
     */
    private synchronized void closeStreams(){
        if (tcpServerSocket != null){
            try {
                tcpServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            inputStream = null;
        }

        if (outputStream != null) {
            synchronized (outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outputStream = null;
            }
        }

        if (tcpSocket != null) {
            try {
                tcpSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }finally{
                // Cleared even if close throws, so a second call skips this block.
                tcpSocket = null;
            }
        }

        if(bridgerServerCallback != null && !isClosed){
            isClosed = true;
            bridgerServerCallback.onTransactionFinished();
        }
    }

    final class SocketSetupThread extends Thread {

        SocketSetupThread(int port, int tailleBuf, int loopsNb, boolean isAndroidServer){
            tcpSocket = null;
            inputStream = null;
            outputStream = null;
            mPort = port;
            mTailleBuf = tailleBuf;
            mLoopsNb = loopsNb;
            mIsAndroidServer = isAndroidServer;
            mCount = 0;
        }

        @Override
        public final void run() {
            byte[] mBuffer = new byte[mTailleBuf];
            for (int i = 0; i < mTailleBuf; i++) {
                mBuffer[i] = (byte)i;
            }

            isRunning = true;

            try {
                // Server mode binds the port so the peer connects in; client mode connects out to
                // the loopback address.
                if (mIsAndroidServer == true) {
                    tcpServerSocket = new ServerSocket(mPort);
                } else {
                    tcpSocket = new Socket("127.0.0.1", mPort);
                }
            } catch (java.io.IOException e) {
                // Setup failure goes through closeStreams so the callback still gets
                // onTransactionFinished.
                e.printStackTrace();
                closeStreams();
                return;
            }

            if (mIsAndroidServer == true) {
                try {
                    // The port is already bound, so a peer that connects in reply to this command
                    // is queued until accept() picks it up.
                    bridgerServerCallback.sendPaymentCommand();

                    CLLoggingHelper.verbose(TAG, "TcpThread: Accepted");
                    tcpSocket = tcpServerSocket.accept();
                } catch (java.io.IOException e) {
                    try {
                        tcpServerSocket.close();
                    } catch (java.io.IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }

            // Null here when accept failed. No streams are then opened and no reader
            // starts.
            if(tcpSocket != null){
                CLLoggingHelper.verbose(TAG, "TcpThread: Connected");
                try {
                    inputStream = tcpSocket.getInputStream();
                    outputStream = tcpSocket.getOutputStream();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                    try {
                        tcpSocket.close();
                    } catch (java.io.IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }

            CLLoggingHelper.verbose(TAG, String.format("TcpThread: Start sending %d", mBuffer.length));

            // Local copy, so the reader keeps its stream even if closeStreams later nulls the
            // field.
            InputStream in = inputStream;
            if(in != null){
                new Thread(new ResponseReaderThread(in)).start();
            }
        }
    }

    final class ScriptWriterThread extends Thread {

        private Socket socket;
        private final String payload;

        public ScriptWriterThread(Socket socket, String payload) {
            this.socket = socket;
            this.payload = payload;
        }

        @Override
        public final void run() {
            byte[] buf;

            buf = HexCodec.fromHexString(payload);

            try {
                // Writes through the socket's own stream, not the outputStream field.
                // onCancelReader follows only a successful flush, and a write failure goes to
                // closeStreams instead.
                socket.getOutputStream().write(buf);
                socket.getOutputStream().flush();
                bridgerServerCallback.onCancelReader();
            } catch (IOException e) {
                e.printStackTrace();
                closeStreams();
            }
        }
    }

    final class ResponseReaderThread extends Thread{

        private final InputStream in;

        private ResponseReaderThread(InputStream in){
            this.in = in;
        }

        @Override
        public final void run() {
            try {
                int count = 0;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte[] buf = new byte[1024];
                // Reads until end of stream or until available() reports nothing buffered, so one
                // burst counts as one response: a 300-byte reply that arrives at once is read in
                // one pass, and then the loop exits.
                while ((count = in.read(buf, 0, buf.length)) != -1) {
                    baos.write(buf, 0, count);
                    if (in.available() == 0) {
                        break;
                    }
                }
                baos.flush();

                byte[] bytes = baos.toByteArray();

                CLLoggingHelper.verbose(TAG, "Response Via CLBridgeServer: " + HexCodec.toHexString(bytes));

                // Still called when the stream ended before any byte arrived, with the encoding of
                // zero bytes.
                bridgerServerCallback.onReaderAborted(HexCodec.toHexString(bytes));

            } catch (java.io.IOException e) {
                e.printStackTrace();
                closeStreams();
                return;
            }
        }
    }


}
