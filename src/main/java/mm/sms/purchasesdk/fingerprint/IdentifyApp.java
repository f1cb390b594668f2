package mm.sms.purchasesdk.fingerprint;

import mm.sms.purchasesdk.util.LogProxy;

public class IdentifyApp {
    
    static {
        // A load failure is only logged, so the class still initializes and any later native call
        // throws UnsatisfiedLinkError instead.
        try {
            System.loadLibrary("smsiap");
        } catch (Exception | UnsatisfiedLinkError e) {
            LogProxy.logDebug("IdentifyApp", "loadLibrary faile" + e.getMessage());
        }
    }
    
    public native static boolean init(Object context, String appDirectoryName);
    public native static String SMSContent(String transactionTime,
            String CPPhone,String appCode, String payloadId, String orderInfo,
            String appKey,String imsiPrefix, String operatorUserId, String plat, String standard);
    public native static String SMSOrderContent(String transactionTime,
            String CPPhone,String appCode, String payloadId, String orderInfo,
            String appKey,String imsiPrefix, String operatorUserId, String plat, String standard);
    public native static int checkSMS(String receiverNumber, String senderNumber,
            String smsBody, String timestamp, String appCode);
    public native static String decryptPapaya(String encrypted);
    public native static String md5(byte[] data);
    public native static String base64encode(byte[] data);
    public native static int getLastError();
    public native static String saveSMS(String port, String imei, String imsi,
            String appId, String externalStoragePath);
    public native static String generateTransactionID(String payloadId, String imsi, String imei,
            String operatorUserId, String transactionTime, String authPassword, String authUser);

}
