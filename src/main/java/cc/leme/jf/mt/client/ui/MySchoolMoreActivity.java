/*
 * Menu screen for further school features: onCreate loads the layout, sets up the back action, and
 * then calls one helper for each row. Each helper attaches a click listener that opens a different
 * screen with a right-to-left slide.
 */
package cc.leme.jf.mt.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.VisitorActivity;
import com.teltaria.mxteacher.gardener.R;

public class MySchoolMoreActivity extends LemiActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_myschool_more);
		setBackEvent();
		showGrade();
		classDynamic();
		syllabus();
		visitor();
		searchCard();
		onSport();
		onSchoolDinner();
	}

	private void searchCard() {
		// This row is looked up as a plain View, while the other helpers cast theirs to
		// LinearLayout; each cast needs the element in the layout to really be a LinearLayout.
		View tableRow = findViewById(R.id.searchcard);
		tableRow.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MySchoolMoreActivity.this,
						QueryCardActivity.class);
				startActivity(i);
				// overridePendingTransition has to come straight after startActivity, so the slide
				// replaces the default transition for this launch.
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}

	private void visitor() {
		LinearLayout tableRow = (LinearLayout) findViewById(R.id.visitor);
		tableRow.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MySchoolMoreActivity.this,
						VisitorActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}

	private void showGrade() {
		LinearLayout tableRow = (LinearLayout) findViewById(R.id.mana_grade);
		tableRow.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MySchoolMoreActivity.this,
						FindGradeActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}

	private void classDynamic() {
		LinearLayout tableRow = (LinearLayout) findViewById(R.id.classDynamic);
		tableRow.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MySchoolMoreActivity.this,
						TeacherFeedActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}
	private void syllabus() {
		LinearLayout tableRow = (LinearLayout) findViewById(R.id.syllabus);
		tableRow.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MySchoolMoreActivity.this,
						SyllabusActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}
	private void onSchoolDinner() {
		LinearLayout tableRow = (LinearLayout) findViewById(R.id.dinner);
		tableRow.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MySchoolMoreActivity.this,
						SchoolDinnerActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}
	
	private void onSport() {
		LinearLayout tableRow = (LinearLayout) findViewById(R.id.sport);
		tableRow.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same pattern as the other rows: an explicit intent to the target screen,
				// then the shared slide animation.
				Intent i = new Intent(MySchoolMoreActivity.this,
						SportActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}
}
