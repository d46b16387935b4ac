package com.ts.social;

import java.util.ArrayList;
import java.util.List;

// SKELETON: to be written for issue 4
public class TiddaMessages extends TiddaRestService {
	public class message {
		public String name = "";
		public String msg = "";
		public String threadid = "";
	}

	public List<message> listMessage = new ArrayList<message>();

	public TiddaMessages() {
		super(TiddaUser1.strHost);
	}

	public void createMessage(String game, int type, String threadID, String text) {
	}

	public void getMessages(String game, int type, int threadid, int index, int count) {
	}
}
