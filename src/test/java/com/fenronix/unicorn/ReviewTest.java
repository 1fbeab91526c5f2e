/*
 * Robolectric tests for order reviews and a stylist's past works, using helpers from OrderTest
 * against the stub server. The review tests book an order, mark it served with
 * Server.finishService, and review it in NowEvaluateActivity from the orders screen. They then
 * find the review in MyEvaluateActivity and in the stylist's review list, which openFromManDetail
 * reaches through ManDetailActivity. Pictures are real PNG files written by write and picture, so
 * a shown picture can be recognised by its width. The private reviews helper reads the review
 * texts of whichever list screen it is given.
 */
package com.fenronix.unicorn;

import static com.fenronix.unicorn.OrderTest.await;
import static com.fenronix.unicorn.OrderTest.book;
import static com.fenronix.unicorn.OrderTest.click;
import static com.fenronix.unicorn.OrderTest.drag;
import static com.fenronix.unicorn.OrderTest.list;
import static com.fenronix.unicorn.OrderTest.name;
import static com.fenronix.unicorn.OrderTest.row;
import static com.fenronix.unicorn.OrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import com.fenronix.unicorn.activity.ManDetailActivity;
import com.fenronix.unicorn.activity.MyEvaluateActivity;
import com.fenronix.unicorn.activity.OrderActivity;
import com.fenronix.unicorn.activity.PersonalInfoActivity;
import com.fenronix.unicorn.activity.StudioDetailActivity;
import com.fenronix.unicorn.view.RefreshAndTopListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Server;

/** Reviews, and a stylist's past works. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    /**
     * Assigned first in every test and closed by close.
     */
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    /** A served order is reviewed (refused without stars), moves to 已完成, shows as mine and among the stylist's. */
    @Test
    public void servedOrderIsReviewedAndTheReviewShown() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800001341"));
        // The booked order is marked served by the server, so it appears among the orders awaiting
        // review.
        Server.finishService(book(host, "1", 2, true));
        Activity orders = host.open(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class), 0);
        click(host, orders, R.id.bt_activity_order_await_evaluate);
        ListView served = list(host, orders, R.id.ratlv_fragment_wait_evaluate_order, 1);
        click(host, row(host, served, 0), R.id.bt_item_order_bt2); // 立刻评价
        // The wait also requires the stylist name to be filled in, so that the review screen has
        // loaded its order.
        await(host, () -> name(host).equals("NowEvaluateActivity") && text(host.top(), R.id.tv_activity_now_evaluate_craftman_name).equals("Tony"));
        Activity review = host.top();
        ((EditText) review.findViewById(R.id.et_activity_now_evaluate_content)).setText("剪得很精神");
        click(host, review, R.id.tv_activity_now_evaluate_submit);
        // Text alone is refused; each of the four rating bars needs a score.
        assertEquals("请为每一项打分", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.rb_activity_now_evaluate_environment, R.id.rb_activity_now_evaluate_service,
                R.id.rb_activity_now_evaluate_specialty, R.id.rb_activity_now_evaluate_satisfaction})
            ((RatingBar) review.findViewById(id)).setRating(4);
        click(host, review, R.id.tv_activity_now_evaluate_submit);
        // A successful submit returns to the orders screen.
        await(host, () -> host.top() == orders);
        list(host, orders, R.id.ratlv_fragment_wait_evaluate_order, 0);
        click(host, orders, R.id.bt_activity_order_completed);
        drag(host, list(host, orders, R.id.ratlv_fragment_completed_order, 0), 0, 600); // pull to refresh: the tab was loaded empty
        ListView done = list(host, orders, R.id.ratlv_fragment_completed_order, 1);
        click(host, row(host, done, 0), R.id.bt_item_order_bt2); // 查看评价
        await(host, () -> name(host).equals("MyEvaluateActivity") && text(host.top(), R.id.tv_activity_my_evaluate_content).equals("剪得很精神"));
        // The satisfaction stars show exactly the 4 set above, so the delta is 0.
        assertEquals(4f, ((RatingBar) host.top().findViewById(R.id.rb_activity_my_evaluate_craftman_satisfaction_stars)).getRating(), 0);

        // The same text must also appear in the stylist's own review list.
        assertTrue(reviews(openFromManDetail("1", R.id.tv_activity_man_detail_evaluate)).contains("剪得很精神"));
    }

    /** A review with two pictures, taken with the camera and from the album, one deleted in PhotoActivity: the other is sent, shown as mine and the stylist's. */
    @Test
    public void reviewCarriesThePicturesLeftAfterADeletion() throws Exception {
        host = new AppHost(false);
        assertTrue(TestUser.login(host, "13800001342"));
        // The order id is kept so that MyEvaluateActivity can be opened for this order later.
        String order = book(host, "5", 2, true);
        Server.finishService(order);
        Activity orders = host.open(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class), 0);
        click(host, orders, R.id.bt_activity_order_await_evaluate);
        click(host, row(host, list(host, orders, R.id.ratlv_fragment_wait_evaluate_order, 1), 0), R.id.bt_item_order_bt2);
        await(host, () -> name(host).equals("NowEvaluateActivity"));
        Activity review = host.top();
        ((EditText) review.findViewById(R.id.et_activity_now_evaluate_content)).setText("颜色很正，有图为证");
        for (int id : new int[]{R.id.rb_activity_now_evaluate_environment, R.id.rb_activity_now_evaluate_service,
                R.id.rb_activity_now_evaluate_specialty, R.id.rb_activity_now_evaluate_satisfaction})
            ((RatingBar) review.findViewById(id)).setRating(5);
        // The thumbnail strip holds one child per picture added.
        LinearLayout thumbs = (LinearLayout) review.findViewById(R.id.ll_activity_now_evaluate_images);
        click(host, review, R.id.tv_activity_now_evaluate_add);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_modify_photo_camera).performClick();
        // The camera intent is taken from the activity's started-for-result queue, and its
        // EXTRA_OUTPUT path is where the picture must be written.
        Intent camera = shadowOf(review).getNextStartedActivityForResult().intent; // the camera writes where it is asked
        // A 40-pixel-wide picture marks the camera picture.
        write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40);
        // Data is null because the camera's picture is already at the output path.
        shadowOf(review).receiveResult(camera, Activity.RESULT_OK, null);
        click(host, review, R.id.tv_activity_now_evaluate_add);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_modify_photo_album).performClick();
        // The result is matched to the request by the pick intent, and the returned Uri points to
        // a 60-pixel-wide file, which marks the album picture.
        shadowOf(review).receiveResult(PersonalInfoActivity.getPhotoPickIntent(), Activity.RESULT_OK, new Intent().setData(picture(60)));
        assertEquals(2, thumbs.getChildCount());
        // Opens the second thumbnail, which is the album picture, in order to delete it.
        click(host, thumbs.getChildAt(1), R.id.riv_item_order_evaluate_image);
        await(host, () -> name(host).equals("PhotoActivity"));
        click(host, host.top(), R.id.iv_photo_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_delete_photo_confirm).performClick();
        click(host, host.top(), R.id.iv_photo_back);
        // Back on the review screen, only one thumbnail is left.
        await(host, () -> host.top() == review && thumbs.getChildCount() == 1);
        click(host, review, R.id.tv_activity_now_evaluate_submit);
        await(host, () -> host.top() == orders);

        Activity mine = host.open(new Intent(RuntimeEnvironment.getApplication(), MyEvaluateActivity.class).putExtra("order_id", order), 0);
        LinearLayout images = (LinearLayout) mine.findViewById(R.id.ll_activity_my_evaluate_images);
        await(host, () -> images.getChildCount() == 1);
        ImageView shown = (ImageView) images.getChildAt(0).findViewById(R.id.riv_item_order_evaluate_image);
        // A shown width of 40 rather than 60 proves that the camera picture survived and the album
        // picture was removed.
        await(host, () -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40);

        Activity reviews = openFromManDetail("5", R.id.tv_activity_man_detail_evaluate);
        click(host, reviews, R.id.rl_evaluate_pic);
        // The with-picture tab must hold only this review, so this stylist has no other review
        // with pictures.
        await(host, () -> reviews(reviews).equals(List.of("颜色很正，有图为证")));
        // Its row shows exactly one picture.
        assertEquals(1, ((LinearLayout) row(host, ((RefreshAndTopListView) reviews.findViewById(R.id.lv)).getListView(), 0)
                .findViewById(R.id.ll_pics)).getChildCount());
    }

    /** A stylist's reviews: the good (first), bad and with-picture tabs filter them; a picture opens full screen. */
    @Test
    public void stylistsReviewsAreFilteredAndTheirPicturesShown() throws Exception {
        host = new AppHost(false);
        Activity screen = openFromManDetail("1", R.id.tv_activity_man_detail_evaluate);
        String good = "Tony老师剪得非常好，很有耐心！", bad = "技术不错，就是等得有点久。";
        // The good-review tab is shown on opening, so the bad review is absent until its tab is
        // chosen.
        assertTrue(reviews(screen).contains(good) && !reviews(screen).contains(bad)); // 好评 first
        click(host, screen, R.id.rl_evaluate_bad);
        await(host, () -> reviews(screen).contains(bad) && !reviews(screen).contains(good));
        click(host, screen, R.id.rl_evaluate_pic);
        // Only the good review has pictures.
        await(host, () -> reviews(screen).equals(List.of(good)));
        ListView list = ((RefreshAndTopListView) screen.findViewById(R.id.lv)).getListView();
        click(host, row(host, list, 0), R.id.iv);
        await(host, () -> name(host).equals("PhotoActivity"));
        // Tapping the row's picture shows a pager with a single page.
        assertEquals(1, ((ViewPager) host.top().findViewById(R.id.vp_photo_show)).getAdapter().getCount());
    }

    /** A studio's reviews gather those of its stylists. */
    @Test
    public void studiosReviewsGatherItsStylists() throws Exception {
        host = new AppHost(false);
        Activity studio = host.open(new Intent(RuntimeEnvironment.getApplication(), StudioDetailActivity.class).putExtra("s_id", "1"), 0);
        // Waits for the studio name, so the evaluate entry is tapped on a loaded page.
        await(host, () -> text(studio, R.id.tv_activity_studio_detail_name).length() > 0);
        click(host, studio, R.id.tv_activity_studio_detail_evaluate);
        await(host, () -> name(host).equals("EvaluateActivity"));
        assertTrue(reviews(host.top()).containsAll(List.of("Tony老师剪得非常好，很有耐心！", "很满意，推荐！")));
    }

    /** A stylist's past works, all at first, then by category tab. */
    @Test
    public void stylistsPastWorksAreListedByCategory() throws Exception {
        host = new AppHost(false);
        Activity works = openFromManDetail("1", R.id.tv_activity_man_detail_works);
        ListView list = (ListView) works.findViewById(R.id.lv_history_work);
        // Waits for the adapter to be set, then for the 2 works of every category.
        await(host, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        click(host, works, R.id.tv_man_name2); // 烫发
        await(host, () -> list.getAdapter().getCount() == 1);
        // The one perm work is read from the first visible row.
        assertEquals("纹理烫", text(list.getChildAt(0), R.id.tv_work_name));
        click(host, works, R.id.tv_man_name3); // 染发
        // This category has no works, so the count drops to 0.
        await(host, () -> list.getAdapter().getCount() == 0);
    }

    /** Opens the stylist's detail and taps the entry with this id; returns the screen it leads to. */
    private Activity openFromManDetail(String cId, int entry) throws InterruptedException {
        Activity detail = host.open(new Intent(RuntimeEnvironment.getApplication(), ManDetailActivity.class).putExtra("c_id", cId), 0);
        // Waits until the nickname is filled, so the entry is tapped on a loaded detail page.
        await(host, () -> text(detail, R.id.tv_activity_man_detail_nickname).length() > 0);
        click(host, detail, entry);
        // Any other activity on top counts as the screen the entry leads to.
        await(host, () -> host.top() != detail);
        return host.top();
    }

    /** A picture file of this width, as the album hands it back. */
    private static Uri picture(int width) throws Exception {
        // A temporary file stands in for an album picture, and Uri.fromFile gives a file Uri for
        // it.
        File file = File.createTempFile("album", ".png");
        write(file, width);
        return Uri.fromFile(file);
    }

    /** Writes a square picture of this width to the file. */
    private static void write(File file, int width) throws Exception {
        // The bitmap is square and filled with one colour; only its width matters to the tests.
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        // PNG is lossless, so the quality argument 100 has no effect; try-with-resources closes
        // the stream.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The review texts the review list shows, once loaded. */
    private List<String> reviews(Activity screen) {
        ListView list = ((RefreshAndTopListView) screen.findViewById(R.id.lv)).getListView();
        // Waits until the list is visible and has an adapter, meaning the reviews have loaded.
        await(host, () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        List<String> texts = new ArrayList<>();
        // The adapter count includes header and footer views, so they are subtracted; for example,
        // 4 with one header and one footer gives 2 reviews.
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++)
            texts.add(text(row(host, list, i), R.id.tv_evaluate));
        return texts;
    }
}
