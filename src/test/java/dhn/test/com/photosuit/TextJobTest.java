package dhn.test.com.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTypeface;

import java.io.File;

import dhn.test.android.stickerview.StickerView;
import dhn.test.com.Adapter.FontAdapter;

public class TextJobTest extends AppTest {

    private static void type(Activity text, String entry, int button) {
        text.findViewById(R.id.textView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edgettext)).setText(entry);
        dialog.findViewById(button).performClick();
    }

    /** Taps a gallery item; returns its view as the adapter then shows it. */
    private static View pick(Activity text, int galleryId, int position) {
        Gallery gallery = text.findViewById(galleryId);
        gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, position);
        return gallery.getAdapter().getView(position, null, gallery);
    }

    /** The fonts are shuffled: a position whose font is not OpenSans-Regular. */
    private static int otherFont(Activity text) {
        return font(text, 0).endsWith("OpenSans-Regular.ttf") ? 1 : 0;
    }

    private static String font(Activity text, int position) {
        return ((FontAdapter) ((Gallery) text.findViewById(R.id.fontGallery)).getAdapter()).getItem(position).font;
    }

    private static String family(TextView view) {
        return ((ShadowTypeface) Shadow.extract(view.getTypeface())).getFontDescription().getFamilyName();
    }

    private static void click(Activity text, int id) {
        text.findViewById(id).performClick();
        later(200);
    }

    private static void seek(Activity text, int id, int progress) {
        ((SeekBar) text.findViewById(id)).setProgress(progress);
    }

    @Test
    public void typedTextWithFontAndColourBecomesStickerOnDash() throws Exception {
        DashActivity dash = openDash(writePhoto("photo.png", 40, 30, Color.RED));
        dash.findViewById(R.id.im_Text).performClick();
        ShadowActivity.IntentForResult start = shadowOf(dash).getNextStartedActivityForResult();
        TextActivity text = Robolectric.buildActivity(TextActivity.class, start.intent).setup().get();
        TextView textView = text.findViewById(R.id.textView);

        type(text, "Hello", R.id.txt_save);
        assertEquals("Hello", textView.getText().toString());
        click(text, R.id.ll_img_font);
        assertEquals(View.VISIBLE, text.findViewById(R.id.fontLayout).getVisibility());
        int position = otherFont(text);
        TextView fontItem = (TextView) pick(text, R.id.fontGallery, position);
        assertEquals(font(text, position), family(textView));
        assertEquals(font(text, position), family(fontItem));
        assertEquals(text.getResources().getColor(R.color.colorPrimary), ((ColorDrawable) fontItem.getBackground()).getColor());
        click(text, R.id.im_font_tick);
        click(text, R.id.ll_img_textColor);
        View colorItem = pick(text, R.id.colorGallery, 2);
        assertEquals(Color.parseColor("#F44336"), textView.getCurrentTextColor());
        assertEquals(View.VISIBLE, colorItem.findViewById(R.id.iv_selected).getVisibility());
        click(text, R.id.im_col_tick);

        text.findViewById(R.id.ll_img_save).performClick();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        Intent result = shadowOf(text).getResultIntent();
        int width = text.findViewById(R.id.textviewLayout).getWidth();
        assertEquals(width, BitmapFactory.decodeFile(result.getStringExtra("text_path")).getWidth());

        ViewGroup canvas = dash.findViewById(R.id.canvasView);
        int before = canvas.getChildCount();
        shadowOf(dash).receiveResult(start.intent, Activity.RESULT_OK, result);
        assertEquals(before + 1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(before) instanceof StickerView);
    }

    @Test
    public void entryDialogAndBackSave() {
        TextActivity text = Robolectric.buildActivity(TextActivity.class).setup().get();
        TextView textView = text.findViewById(R.id.textView);
        type(text, "Hi", R.id.txt_save);
        type(text, "Other", R.id.txt_exit);
        assertEquals("Hi", textView.getText().toString());
        type(text, "", R.id.txt_save);
        assertEquals("", textView.getText().toString());

        text.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close_dialog).performClick();
        assertFalse(text.isFinishing());
        text.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_save).performClick();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        assertTrue(new File(shadowOf(text).getResultIntent().getStringExtra("text_path")).isFile());
    }

    @Test
    public void panelClosesRestoreDefaults() {
        TextActivity text = Robolectric.buildActivity(TextActivity.class).setup().get();
        TextView textView = text.findViewById(R.id.textView);

        click(text, R.id.ll_img_font);
        assertEquals(View.GONE, text.findViewById(R.id.img_save).getVisibility());
        pick(text, R.id.fontGallery, otherFont(text));
        click(text, R.id.im_font_close);
        assertEquals("fonts/OpenSans-Regular.ttf", family(textView));
        assertEquals(View.GONE, text.findViewById(R.id.allLayout).getVisibility());
        assertEquals(View.VISIBLE, text.findViewById(R.id.ll_text_main).getVisibility());
        assertEquals(View.VISIBLE, text.findViewById(R.id.img_save).getVisibility());

        click(text, R.id.ll_img_textColor);
        pick(text, R.id.colorGallery, 1);
        click(text, R.id.im_col_close);
        assertEquals(Color.WHITE, textView.getCurrentTextColor());

        click(text, R.id.ll_img_textStyle);
        pick(text, R.id.shadowcolorGallery, 2);
        assertEquals(10f, textView.getShadowRadius(), 0);
        assertEquals(Color.parseColor("#F44336"), textView.getShadowColor());
        seek(text, R.id.shadwoXYSeekBar, 0);
        assertEquals(-10f, textView.getShadowDy(), 0);
        seek(text, R.id.shadowRadiosSeekBar, 24);
        assertEquals(4f, textView.getShadowRadius(), 0);
        click(text, R.id.im_shadow_close);
        assertEquals(0f, textView.getShadowRadius(), 0);
    }

    @Test
    public void styleFlagsAndSliders() {
        TextActivity text = Robolectric.buildActivity(TextActivity.class).setup().get();
        TextView textView = text.findViewById(R.id.textView);
        click(text, R.id.ll_img_normal_bold_font);
        int[] radios = {R.id.radio_normal, R.id.radio_bold, R.id.radio_italic, R.id.radio_boldItalic};
        int[] styles = {Typeface.NORMAL, Typeface.BOLD, Typeface.ITALIC, Typeface.BOLD_ITALIC};
        for (int i : new int[]{1, 2, 3, 0}) {
            text.findViewById(radios[i]).performClick();
            for (int j = 0; j < radios.length; j++) {
                assertEquals(i == j, ((RadioButton) text.findViewById(radios[j])).isChecked());
            }
            assertEquals(styles[i], textView.getTypeface().getStyle());
        }
        text.findViewById(R.id.radio_bold).performClick();
        click(text, R.id.im_text_close);
        assertTrue(((RadioButton) text.findViewById(R.id.radio_normal)).isChecked());
        assertEquals(Typeface.NORMAL, textView.getTypeface().getStyle());

        float sp = text.getResources().getDisplayMetrics().scaledDensity;
        seek(text, R.id.seekBar, 0);
        assertEquals(5 * sp, textView.getTextSize(), 0.01);
        seek(text, R.id.textOpacitySeekBar, 50);
        assertEquals(0.5f, textView.getAlpha(), 0.001);
        click(text, R.id.ll_img_textColor);
        pick(text, R.id.colorGallery, 2);
        assertEquals(0.5f, textView.getAlpha(), 0.001);
    }
}
