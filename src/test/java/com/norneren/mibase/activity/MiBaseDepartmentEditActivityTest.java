/*
 * Signs in as the default class teacher, opens the department list, taps its first department row
 * and checks the edit form that opens. The form must show the name but leave it disabled, and hide
 * both the save and delete controls.
 */
package com.norneren.mibase.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.school.SchoolTestCase;
import com.teltaria.mxteacher.gardener.R;

import org.junit.Test;

public class MiBaseDepartmentEditActivityTest extends SchoolTestCase {

    @Test
    public void aClassTeacherSeesADepartmentButCannotChangeIt() throws Exception {
        answer("99", "1", "{\"code\":\"0\",\"body\":[{\"id\":\"1\",\"departmentName\":\"教务处\"}]}");
        Activity departments = openFunction("123");
        waitForRequest("99", "1");
        settle();
        ListView list = ((PullToRefreshListView) departments.findViewById(R.id.listview)).getRefreshableView();
        // The first data row comes after any header views. getChildAt counts only the children
        // currently laid out, so the index is shifted back by the first visible position.
        int row = list.getHeaderViewsCount();
        tap(list.getChildAt(row - list.getFirstVisiblePosition()));
        Activity form = openNext(departments);
        assertTrue(form instanceof MiBaseDepartmentEditActivity);
        EditText name = (EditText) form.findViewById(R.id.et_name);
        assertTrue(name.getText().toString().equals("教务处") && !name.isEnabled());
        // isShown is false both for a hidden control and for one inside a hidden parent, so either
        // way of hiding satisfies these checks.
        assertFalse(form.findViewById(R.id.tv_right).isShown());
        assertFalse(form.findViewById(R.id.tv_delete).isShown());
    }
}
