/*
 * Walks two credit-line applications through the app against the stub backend. Each test registers
 * a new phone, prepares media and a gallery image, goes from the wallet to the credit page and
 * picks a role. The person path fills three steps using picker screens opened for result, photo
 * uploads and field checks reported as toasts. It then adds a bonus-points form tied to the
 * application. The company path fills its form, then sees the credit page report the application
 * as pending.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.utils.SqlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

import static com.bravovan.bravovan.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The credit line: a new user applies as a person in steps (city, education, ID photos, contacts), then adds bonus points. */
@RunWith(RobolectricTestRunner.class)
public class MineCraditeActivityTest {

    /**
     * Sets a field's text directly, without key events; the cast fails if the id is not an
     * EditText.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void newUserAppliesAsPersonInSteps() throws Exception {
        // Each test builds its own runner and registers a different phone, so the two accounts do
        // not collide.
        AppRunner runner = new AppRunner();
        runner.register("13900000008", "abc12345", "");
        // The MineSteps helpers prepare media access and a gallery image before any screen asks
        // for a picture.
        MineSteps.grantMedia();
        MineSteps.galleryPhoto("id_front.png");
        Activity wallet = runner.openMine(R.id.mine_wallet_tv);
        runner.tap(wallet.findViewById(R.id.my_cradite_Lay));
        Activity credit = runner.followStarted();
        assertTrue(credit instanceof MineCraditeActivity);
        // A new account starts with a credit of 0.
        assertEquals("0", text(credit, R.id.cradite_tv));
        runner.tap(credit.findViewById(R.id.commit_btn));
        Activity role = runner.followStarted();
        runner.tap(role.findViewById(R.id.personal_role_layout));
        Activity person = runner.followStarted();
        assertTrue(person instanceof PersonRoleActivity);

        // step 1: name, education, city (from the backend's usable cities), address, years lived
        runner.tap(person.findViewById(R.id.next_btn));
        assertEquals(person.getString(R.string.name_hint), MineSteps.toast());
        type(person, R.id.name_tv, "赵新");
        runner.tap(person.findViewById(R.id.education_layout));
        // The education picker opens for result, and the lambda taps its first row.
        MineSteps.forResult(runner, person, e -> MineSteps.tapRow(e, 0));
        runner.tap(person.findViewById(R.id.city_layout));
        MineSteps.forResult(runner, person, c -> {
            // The city list fills from the backend asynchronously, so the test waits for both rows
            // before tapping the first; that row shows as 郑州 on the form.
            assertTrue(runner.waitFor(() -> ((android.widget.ListView) c.findViewById(R.id.city_listview)).getAdapter().getCount() == 2));
            MineSteps.tapRow(c, 0);
        });
        assertEquals("郑州", text(person, R.id.city_name_tv));
        type(person, R.id.live_address_tv, "金水区农业路1号");
        runner.tap(person.findViewById(R.id.live_time_layout));
        MineSteps.forResult(runner, person, t -> MineSteps.tapRow(t, 0));
        runner.tap(person.findViewById(R.id.next_btn));
        // A complete step 1 reveals the step 2 layout.
        assertEquals(View.VISIBLE, person.findViewById(R.id.step_2_layout).getVisibility());

        // step 2: ID card from the album, photo holding it from the camera, both uploaded
        runner.tap(person.findViewById(R.id.id_card_iv));
        MineSteps.tapPopup(R.id.albumTv);
        MineSteps.pickFromAlbum(runner, person);
        assertTrue(runner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        runner.tap(person.findViewById(R.id.id_card_iv_2));
        MineSteps.tapPopup(R.id.photoTv);
        // The second picture comes from the camera instead of the album.
        MineSteps.takePhoto(runner, person);
        assertTrue(runner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        runner.tap(person.findViewById(R.id.next_btn));
        assertEquals(View.VISIBLE, person.findViewById(R.id.step_3_layout).getVisibility());

        // step 3: contacts, then the application goes in
        type(person, R.id.lineal_relative_name_tv, "赵父");
        // The phone "123" is too short, so the next tap stops with the third contact-phone hint;
        // the test then replaces it and presses next again.
        type(person, R.id.lineal_relative_phone_tv, "123");
        type(person, R.id.emergency_contact_name_tv, "钱友");
        type(person, R.id.emergency_contact_phone_tv, "13900000002");
        runner.tap(person.findViewById(R.id.next_btn));
        assertEquals(person.getString(R.string.contect_phone_hint_3), MineSteps.toast());
        type(person, R.id.lineal_relative_phone_tv, "13900000001");
        runner.tap(person.findViewById(R.id.next_btn));
        // Submitting is asynchronous, so step 4 is awaited; it appears once the backend accepts
        // the application.
        assertTrue(runner.waitFor(() -> person.findViewById(R.id.step_4_layout).getVisibility() == View.VISIBLE));
        // The credits table now holds the application with city, name and an uploaded photo URL,
        // while the user's credit stays 0 both on the server and in the local copy from SqlUtil.
        String credits = BackendServer.table("credits");
        assertTrue(credits, credits.contains("\"nowAddr\":\"郑州\"") && credits.contains("\"name\":\"赵新\"")
                && credits.contains("\"holdcard\":\"http://bucket.shop.example/credit/3_"));
        assertTrue(BackendServer.user("13900000008").contains("\"credit\":0"));
        assertEquals(0, SqlUtil.getUser().getCredit());

        // the finish page leads to the bonus-points form for this application
        runner.tap(person.findViewById(R.id.add_point_btn));
        // The finish page starts AddPointActivity with the application's id passed as the string
        // "1".
        Activity points = runner.followStarted();
        assertTrue(points instanceof AddPointActivity);
        assertEquals("1", points.getIntent().getStringExtra("id"));
        type(points, R.id.company_name_tv, "郑州新科技有限公司");
        type(points, R.id.company_address_tv, "金水区花园路8号");
        type(points, R.id.contect_phone_tv_1, "0371-60000008");
        runner.tap(points.findViewById(R.id.work_time_layout));
        // Work time takes the second picker row; pay day takes the first.
        MineSteps.forResult(runner, points, t -> MineSteps.tapRow(t, 1));
        runner.tap(points.findViewById(R.id.pay_day_layout));
        MineSteps.forResult(runner, points, t -> MineSteps.tapRow(t, 0));
        type(points, R.id.tao_bao_account_tv, "zhaoxin");
        type(points, R.id.email_tv, "zhaoxin@mail.example");
        type(points, R.id.qq_account_tv, "123456");
        type(points, R.id.wx_account_tv, "zhaoxin_wx");
        runner.tap(points.findViewById(R.id.next_btn));
        // Without the work ID photo, next is refused with that hint.
        assertEquals(points.getString(R.string.work_id_card_hint), MineSteps.toast());
        runner.tap(points.findViewById(R.id.id_card_iv));
        MineSteps.tapPopup(R.id.photoTv);
        MineSteps.takePhoto(runner, points);
        assertTrue(runner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        runner.tap(points.findViewById(R.id.next_btn));
        // The points form finishes once the backend stores it; the credits table then holds a
        // plusForm with the company and a job photo URL.
        assertTrue(runner.waitFor(points::isFinishing));
        String plus = BackendServer.table("credits");
        assertTrue(plus, plus.contains("\"plusForm\"") && plus.contains("\"company\":\"郑州新科技有限公司\"") && plus.contains("\"jobPhoto\":\"http"));
        assertEquals("[]", BackendServer.cleartext()); // every call of the job went over https
    }
    @Test
    public void newUserAppliesAsCompanyThenSeesApplying() throws Exception {
        AppRunner runner = new AppRunner();
        runner.register("13900000007", "abc12345", "");
        MineSteps.grantMedia();
        MineSteps.galleryPhoto("licence.png");
        Activity wallet = runner.openMine(R.id.mine_wallet_tv);
        runner.tap(wallet.findViewById(R.id.my_cradite_Lay));
        Activity credit = runner.followStarted();
        runner.tap(credit.findViewById(R.id.commit_btn));
        Activity role = runner.followStarted();
        // Choosing the company role opens CompanyRoleActivity.
        runner.tap(role.findViewById(R.id.company_role_layout));
        Activity company = runner.followStarted();
        assertTrue(company instanceof CompanyRoleActivity);

        type(company, R.id.legal_person_name_tv, "孙法人");
        type(company, R.id.legal_person_phone_tv, "13900000007");
        type(company, R.id.legal_person_bank_tv, "6217000012345678907");
        type(company, R.id.contect_phone_tv, "13900000006");
        // The form is filled page by page, with next pressed after each group of fields.
        runner.tap(company.findViewById(R.id.next_btn));
        // Both ID pictures come from the camera, and each waits for its upload dialog to close
        // before the next tap.
        int[] photos = {R.id.id_card_iv, R.id.id_card_iv_2};
        for (int id : photos) {
            runner.tap(company.findViewById(id));
            MineSteps.tapPopup(R.id.photoTv);
            MineSteps.takePhoto(runner, company);
            assertTrue(runner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        }
        runner.tap(company.findViewById(R.id.next_btn));
        type(company, R.id.emergency_contact_name_tv, "钱友");
        type(company, R.id.emergency_contact_phone_tv, "13900000002");
        runner.tap(company.findViewById(R.id.next_btn));
        type(company, R.id.company_name_tv, "郑州新科技有限公司");
        type(company, R.id.company_address_tv, "金水区花园路8号");
        type(company, R.id.contect_phone_tv_1, "0371-60000008");
        runner.tap(company.findViewById(R.id.id_card_iv_3));
        MineSteps.tapPopup(R.id.albumTv);
        // The licence image is picked from the album.
        MineSteps.pickFromAlbum(runner, company);
        assertTrue(runner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        runner.tap(company.findViewById(R.id.next_btn));
        // The last next submits the form; the activity finishes once the backend answers, leaving
        // an application with identity 1, the company name and a licence URL.
        assertTrue(runner.waitFor(company::isFinishing));
        String credits = BackendServer.table("credits");
        assertTrue(credits, credits.contains("\"identity\":1") && credits.contains("\"qyName\":\"郑州新科技有限公司\"")
                && credits.contains("\"license\":\"http"));

        // the credit page now says the application is under way
        Activity again = runner.launch(MineCraditeActivity.class);
        assertEquals("授信申请中， 请等待", text(again, R.id.commit_btn));
        assertTrue(BackendServer.user("13900000007").contains("\"credit\":0"));
    }
}
