package mm.sms.purchasesdk.order;

public final class PayOrder {
	
	private final int type;
	private boolean sendEnabled;
	private boolean finished;
	private Boolean useSms;
	private Boolean useWap;
	private String productId;
	private String channelId;
	private String title;
	private String content;
	private String notifyUrl;
	private RequestParams params;
	
	public PayOrder() {
		this.finished = false;
		this.type = 1;
		this.sendEnabled = true;
		this.useSms = false;
		this.useWap = false;
		this.productId = "";
		this.channelId = "";
		this.title = "";
		this.content = "";
	}
	
	public final RequestParams getParams() {
		return this.params;
	}

	public final void setTitle(final String title) {
		this.title = title;
	}

	public final void setParams(final RequestParams params) {
		this.params = params;
	}

	public final void setSendEnabled(final boolean sendEnabled) {
		this.sendEnabled = sendEnabled;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setNotifyUrl(final String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public final String getContent() {
		return this.content;
	}

	/**
	 * ConfirmClickListener sends this value as its multiSubs flag. With no setter it stays false.
	 */
	public final boolean isFinished() {
		return this.finished;
	}
}
