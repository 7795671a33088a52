/*
 * Checks contact rules under Robolectric, each test building its own input and asserting on one
 * unit. The units are LoadTrigger's firing across load rounds, drawable ids the app uses as plain
 * numbers, department ids surviving a profile reload, the row count of
 * ContactsMyDepartmentAdapter's tree, ContactDataParseTask's JSON parse and
 * ContactVisibilityDataParseTask's stored flags. The only shared state is the RcsProvider
 * database, which is closed after every test.
 */
package com.evrerel.chinamobile.contact;

import static org.junit.Assert.assertEquals;

import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.evrerel.chinamobile.contact.adapter.ContactsMyDepartmentAdapter;
import com.evrerel.chinamobile.contact.asyncTask.ContactDataParseTask;
import com.evrerel.chinamobile.contact.asyncTask.ContactVisibilityDataParseTask;
import com.evrerel.chinamobile.contact.bean.ContactOrganization;
import com.evrerel.chinamobile.contact.bean.Node;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.provider.RcsProvider;

import org.junit.After;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules the contacts jobs rest on: load rounds, the department tree's rows, the download's parse. */
@RunWith(RobolectricTestRunner.class)
public class ContactsRulesTest {

    @After
    public void closeTheDatabase() {
        // Runs after every test, including those that never touch the provider, so the visibility
        // test's database is not carried into the next test.
        RcsProvider.close();
    }

    @Test
    public void aRoundWhereEveryLoadFailsFiresOnlyTheFirstTime() {
        // A one-element array lets the anonymous Interceptor change the count, which a captured
        // local int cannot.
        final int[] fired = {0};
        // The first argument is 2, the number of loads each round below makes before the outcome
        // is checked.
        LoadTrigger trigger = new LoadTrigger(2, new LoadTrigger.Interceptor() {
            @Override
            public void call() {
                fired[0]++;
            }
        });
        trigger.fail();
        trigger.fail();
        assertEquals(1, fired[0]);
        // After clear, a second round where both loads fail must not fire again: the count stays
        // at 1.
        trigger.clear();
        trigger.fail();
        trigger.fail();
        assertEquals(1, fired[0]);
        // A round with one failure and one success does fire, taking the count from 1 to 2.
        trigger.clear();
        trigger.fail();
        trigger.success();
        assertEquals(2, fired[0]);
    }

    @Test
    public void theDrawablesTheCodeNamesByNumberAreItsDefaultPictures() {
        // Each literal id is looked up back to its entry name, so the test fails if the generated
        // resource numbers no longer match the ids the code uses.
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        // the default avatar, a group's and an interest group's portrait, the add-a-picture tile
        assertEquals("public_avatar_s", res.getResourceEntryName(2130838684));
        assertEquals("group_img_detail", res.getResourceEntryName(2130838163));
        assertEquals("pic_morentouxiang1", res.getResourceEntryName(2130838633));
        assertEquals("pic_add", res.getResourceEntryName(2130838291));
    }

    @Test
    public void myDepartmentsKeepTheirIdsWhenTheProfileIsReadAgain() {
        // Ids and names are parallel arrays: index 1 pairs d2 with the second name.
        ProfileDO.getInstance().setDepartmentIds(new String[]{"d1", "d2"});
        ProfileDO.getInstance().setDepartmentName(new String[]{"研发部", "市场部"});
        // Clearing the in-memory profile forces getMyDepartment below to rebuild it from what was
        // stored.
        ProfileDO.clean(); // as after a log-out or a new start: the profile is read from the preferences
        // Index 1 must still carry d2 as its tag and the second name, so ids and names stay paired
        // by position after the reload.
        ContactOrganization mine = ContactsUtil.getInstance(RuntimeEnvironment.getApplication()).getMyDepartment().get(1);
        assertEquals("d2", mine.getTag());
        assertEquals("市场部", mine.getName());
    }

    @Test
    public void theTreeOpensDepartmentsThatHoldACheckedContactAndHidesTheRest() {
        // The root is given no row; only its descendants become rows.
        Node root = new Node("我的部门");
        Node dept = child(root, new Node("研发部", false));
        Node team = child(dept, new Node("客户端组", false));
        Node picked = child(team, new Node("李华", "工程师", true, new ContactInfo()));
        Node other = child(dept, new Node("市场组", false));
        child(other, new Node("王芳", "专员", true, new ContactInfo()));
        // Only this leaf is checked, so only the departments on its path open.
        picked.setChecked(true);
        ContactsMyDepartmentAdapter adapter = new ContactsMyDepartmentAdapter(RuntimeEnvironment.getApplication(), root, false);
        // rows: 研发部, 客户端组 (open: holds the checked 李华), 李华, 市场组 (closed)
        assertEquals(4, adapter.getCount());
        // Collapsing row 0, the top department, hides every row under it and leaves one row.
        adapter.expandOrCollapse(0);
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void theDownloadTakesDepartmentsAndTheirMembers() {
        // The input is one department with two persons; key 0 of the result holds the
        // ContactOrganization array and key 1 the ContactInfo list.
        SparseArray<Object> parsed = ContactDataParseTask.getOrganizationsFromJSON(JSON.parseArray(
                "[{\"id\":11,\"name\":\"研发部\",\"parentId\":1,\"priority\":2,\"personList\":["
                        + "{\"name\":\"张明\",\"phone\":\"13800000001\",\"isdefaultpicture\":\"0\",\"avatarimgurl\":\"http://a/1.png\"},"
                        + "{\"name\":\"李华\",\"phone\":\"13800000002\",\"isdefaultpicture\":\"1\",\"avatarimgurl\":\"http://a/2.png\"}]}]"));
        ContactOrganization org = ((ContactOrganization[]) parsed.get(0))[0];
        List<ContactInfo> people = (List<ContactInfo>) parsed.get(1);
        // The numeric parentId comes back as the string tag "1".
        assertEquals("1", org.getParentTag());
        // Each person takes the name of the department it is listed under.
        assertEquals("研发部", people.get(1).organizationName);
        // With isdefaultpicture "0" the avatar URL is kept; with "1" it becomes an empty string.
        assertEquals("http://a/1.png", people.get(0).imag);
        assertEquals("", people.get(1).imag);
    }

    @Test
    public void aDepartmentThatOnePersonsListShowsToStaffIsStoredAsShown() throws Exception {
        // Registers RcsProvider under its authority so the task's writes and
        // ContactsJobsTest.column's reads reach the same provider.
        Robolectric.setupContentProvider(RcsProvider.class, RcsContract.AUTHORITY);
        ContactVisibilityDataParseTask task = new ContactVisibilityDataParseTask(RuntimeEnvironment.getApplication());
        // Two persons list department 12: the first hides it from leaders and staff, the second
        // shows it to both.
        task.setData("{\"personVisibility\":["
                + "{\"visibilityList\":[{\"orgId\":\"12\",\"leadView\":\"0\",\"staffView\":\"0\"}]},"
                + "{\"visibilityList\":[{\"orgId\":\"12\",\"leadView\":\"1\",\"staffView\":\"1\"}]}]}");
        // get blocks until the AsyncTask has finished, so the rows exist before they are read.
        task.execute().get();
        // Both flags end as "1": one person showing the department wins over another hiding it.
        assertEquals("1", ContactsJobsTest.column(RcsContract.Contact2.VISIBILITY_URI, "organization_id=?", "12", "leader_visibility"));
        assertEquals("1", ContactsJobsTest.column(RcsContract.Contact2.VISIBILITY_URI, "organization_id=?", "12", "staff_visibility"));
    }

    /**
     * Sets both directions of the link, the child list and the parent pointer, and returns the
     * child so calls can nest.
     */
    private static Node child(Node parent, Node node) {
        parent.add(node);
        node.setParent(parent);
        return node;
    }
}
