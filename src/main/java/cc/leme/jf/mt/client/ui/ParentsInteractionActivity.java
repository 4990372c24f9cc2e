/*
 * Shows the sc_parentinteraction layout and hooks up the back control through the base class's
 * setBackEvent.
 */
package cc.leme.jf.mt.client.ui;

import android.os.Bundle;

import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;

public class ParentsInteractionActivity extends LemiActivity{
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.sc_parentinteraction);
		setBackEvent();
	}
	
	
	

}
