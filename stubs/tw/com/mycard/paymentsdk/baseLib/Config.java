/*
 * Stand-in for the MyCard payment SDK's Config (tw.com.mycard.paymentsdk.baseLib): the key of the
 * result JSON in the pay screen's answer.
 */
package tw.com.mycard.paymentsdk.baseLib;

public class Config {
    public static final String PaySDK_Result = "PaySDK_Result";
}
