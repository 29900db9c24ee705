/* Stand-in for the outside library WeChat Open SDK (not served by any registry): only the members this app calls. */
package com.tencent.mm.sdk.modelmsg;

/** A message to share: title, description, thumbnail and a media object. */
public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/** The payload of a message (image, web page, ...). */
	public interface IMediaObject {
	}
}
