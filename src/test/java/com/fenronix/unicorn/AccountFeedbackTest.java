/*
 * Drives the suggestion page and the job application page through AppHost, as a user would tap
 * them, and checks the toasts and screens that follow. One test votes in a poll and sends a
 * suggestion. The other applies for an offline job. Each test builds its own AppHost into the
 * shared field, and the @After method closes it, so no screen or request carries over into the
 * next test.
 */
package com.fenronix.unicorn;

import static com.fenronix.unicorn.AccountBalanceTest.await;
import static com.fenronix.unicorn.AccountBalanceTest.my;
import static com.fenronix.unicorn.AccountBalanceTest.tap;
import static com.fenronix.unicorn.AccountBalanceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback and satisfaction polls; apply for a job. */
@RunWith(RobolectricTestRunner.class)
public class AccountFeedbackTest {
    private AppHost host;

    @After
    public void close() {
        // Closing lets pending server answers and posted work finish while their screens still
        // exist, then finishes every activity. App singletons live on in this JVM, so skipping
        // this would leave late answers landing in the next test.
        host.close();
    }

    @Test
    public void voteInAPollAndSendASuggestion() throws Exception {
        // Passing false means no screen pictures are saved. The constructor still starts the local
        // server, grants the manifest's permissions and installs the media store provider.
        host = new AppHost(false);
        Activity home = my(host, "13800001408");
        Activity suggest = tap(host, home, R.id.rl_fragment_my_suggest);
        ListView polls = (ListView) suggest.findViewById(R.id.clv_activity_suggest_list);
        // The polls come from a server answer on a real thread, so the list fills only after the
        // looper has run. Reading a child before this wait would find an empty list.
        assertTrue(await(host, () -> polls.getChildCount() == 2));
        View poll = polls.getChildAt(0);
        assertEquals("你希望增加哪项服务？", ((TextView) poll.findViewById(R.id.tv_item_suggest_topic)).getText().toString());
        Thread.sleep(510);
        // This click casts the vote. The poll row view is kept and queried again after the answer
        // arrives.
        poll.findViewById(R.id.bt_item_suggest_vote2).performClick(); // 上门服务: 70 of 100 votes before
        // The result panel turns visible only after the vote is answered. The wait keys on that,
        // not on a fixed delay.
        assertTrue(await(host, () -> poll.findViewById(R.id.rl_item_suggest_result).getVisibility() == View.VISIBLE));
        assertEquals("30", ((TextView) poll.findViewById(R.id.tv_item_suggest_result1)).getText().toString());
        // The expected 30 and 70 are not a raw count for the second option, which would read 71
        // after one more vote. They fit shares of 101 votes rounded: 71/101 gives 70 and 30/101
        // gives 30.
        assertEquals("70", ((TextView) poll.findViewById(R.id.tv_item_suggest_result2)).getText().toString());

        // Submitting with the text box still empty is rejected with a toast, and the page stays
        // open.
        tap(host, suggest, R.id.bt_activity_suggest_submit);
        assertEquals("请留下您的宝贵意见", ShadowToast.getTextOfLatestToast());
        ((EditText) suggest.findViewById(R.id.et_activity_suggest_other)).setText("希望周末多开放一些时段");
        tap(host, suggest, R.id.bt_activity_suggest_submit);
        // Once a suggestion is entered, the page finishes. AppHost then resumes the activity
        // below, so home on top together with the thanks toast shows the submit was accepted.
        assertTrue(await(host, () -> host.top() == home && "感谢您的反馈，我们会认真处理".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void applyForAnOfflineJob() throws Exception {
        host = new AppHost(false);
        Activity settings = tap(host, my(host, "13800001409"), R.id.iv_fragment_my_setting);
        Activity joinUs = tap(host, settings, R.id.rl_activity_setting_joinus);
        ExpandableListView online = (ExpandableListView) joinUs.findViewById(R.id.elv_fragment_online_opportunity);
        // The adapter is null until the online jobs arrive. The null check keeps the condition
        // from throwing while the wait is still polling.
        assertTrue(await(host, () -> online.getExpandableListAdapter() != null && online.getExpandableListAdapter().getGroupCount() == 2));
        // Switching to the offline tab loads its own list. It gets a separate wait, because the
        // online list being ready says nothing about the offline one.
        tap(host, joinUs, R.id.bt_activity_join_us_offline);
        ExpandableListView offline = (ExpandableListView) joinUs.findViewById(R.id.elv_fragment_offline_opportunity);
        assertTrue(await(host, () -> offline.getExpandableListAdapter() != null && offline.getExpandableListAdapter().getGroupCount() == 2));
        offline.expandGroup(0);
        // The child row is built straight from the adapter with no recycled view, rather than read
        // from the laid-out list. Its apply button still carries the app's click handling.
        View job = offline.getExpandableListAdapter().getChildView(0, 0, true, null, offline);
        Thread.sleep(510);
        job.findViewById(R.id.bt_item_child_job_opportunity_apply).performClick();
        // run(500) steps the main looper in 50 ms slices and follows the activity the click
        // started. It returns whatever is then on top, which is the apply page.
        Activity apply = host.run(500);
        assertEquals("高级发型师", text(apply, R.id.tv_activity_apply_job_title));
        tap(host, apply, R.id.bt_activity_apply_job_confirm);
        // With the name left empty, confirming is rejected with a toast before any request is
        // sent.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.et_activity_apply_job_name)).setText("李四");
        ((EditText) apply.findViewById(R.id.et_activity_apply_job_phone)).setText("13912345678");
        apply.findViewById(R.id.rb_activity_apply_job_two_year).performClick();
        tap(host, apply, R.id.bt_activity_apply_job_confirm);
        // A successful application finishes the apply page and returns to the join-us page, which
        // was kept on the stack below it.
        assertTrue(await(host, () -> host.top() == joinUs && "简历投递成功，我们会尽快与您联系".equals(ShadowToast.getTextOfLatestToast())));
    }
}
