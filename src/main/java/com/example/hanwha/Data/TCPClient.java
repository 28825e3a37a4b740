/*
 * Sends one encrypted position report over a new TCP socket each time run executes. It joins the
 * user id, Util.Lat, Util.Lon, Util.step and Util.num with commas, encrypts the text with
 * AES256.encrypt and writes it as one line. It then waits for one character back, records the time
 * in TcpTime and resets Util.step to 0. Host and port are static, so each constructor call
 * retargets every instance.
 */
package com.example.hanwha.Data;

import android.util.Log;

import com.example.hanwha.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

// TCP 클라이언트(서버에 데이터 전송)
public class TCPClient implements Runnable {
    /**
     * Static and overwritten by each constructor, so the last client built decides where all
     * clients connect.
     */
    private static String serverIP = "rtls.server.example";
    private static int serverPort = 24001;
    private final String TAG = "TCPClient";
    private final String userid;
    public static long TcpTime;

    public TCPClient(String ipAdress, int Port, String id){
        this.userid = id;
        serverIP = ipAdress;
        serverPort = Port;
    }

    //스레드 시작
    @Override
    public void run() {

        try {
            //서버 접속
            InetAddress serverAddr = InetAddress.getByName(serverIP);
            // try-with-resources closes the socket after the reply is read or when any step inside
            // throws.
            try (Socket client = new Socket(serverAddr, serverPort)) {
                Log.d(TAG, "C: Connect");
                // 서버로 보낼 버퍼 생성
                PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(client.getOutputStream())),
                        true);
                String buf=null;
                try {
                    // If encryption throws, the method returns before sending, so Util.step is not
                    // reset.
                    buf = AES256.encrypt(this.userid + "," + Util.Lat + "," + Util.Lon + "," + Util.step+","+Util.num);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                Log.d("aes256 : ", String.valueOf(buf));
                out.println(buf);
                Log.e(TAG, "C: Send Message To Server -> " + this.userid + "," + Util.Lat + "," + Util.Lon+","+Util.step+","+Util.num);
                // 서버로 보냈다는게 성공인지 확인하는 인풋..
                BufferedReader input = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // read() blocks until the server sends one character or closes the stream, which
                // gives -1.
                Log.d("ServerThread", "input: " + input.read());
                TcpTime = System.currentTimeMillis();
                // Reset only after a reply was read, so a failed send keeps Util.step's value for
                // the next report.
                Util.step = 0;

            } catch (Exception e) {
                Log.e(TAG, "C: Error1", e);
            } finally {
                Log.d(TAG, "C: Socket Close");
            }
        } catch (Exception e) {
            Log.e(TAG, "C: Error2", e);
        }
    }
}
