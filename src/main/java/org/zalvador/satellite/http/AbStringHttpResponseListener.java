package org.zalvador.satellite.http;

/**
 * 描述：返回字符串的回调的处理.
 */
public class AbStringHttpResponseListener extends AbHttpResponseListener {

	private static final String TAG = AbStringHttpResponseListener.class.getSimpleName();

	//返回数据
	public void onSuccess(int statusCode,String content) {
	}


	/**
	 * 添加消息到队列.
	 * @param statusCode 
	 * @param responseBody 
	 */
	public void sendSuccessMessage(int statusCode,String responseBody) {
	    // Posts a success message with an Object[] holding the boxed status code and the body.
	    sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{statusCode, responseBody}));
	}

}
