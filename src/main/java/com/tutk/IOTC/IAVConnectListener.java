package com.tutk.IOTC;

public interface IAVConnectListener {
	
	enum ConnectType {
		Video, // video data
		Speak, // speak
		Audio // audio data
	};
	
	enum ConnectStatus {
		AudioSuccess, // audio data connect success
		AudioError, // audio data connect error
		AudioTimeOut // time out
	};

	/**
	 * Reports a connect outcome for the given stream type.
	 */
	public void getAVconnectStatus(ConnectType type, ConnectStatus status);

}
