/*
 * Builds an editor screen where the user types text, styles it and hands the result back to the
 * calling activity as a PNG. Tapping the text opens an input dialog. The bottom buttons all go
 * through one shared click listener, which swaps the main strip for one settings panel at a time:
 * font gallery, colour gallery, shadow controls or bold/italic radios. Each panel's tick keeps the
 * change and its close button reverts it. Gallery and seek bar listeners write straight into the
 * TextView and into fields such as textColor, shadowColor, shadowRadius and shadowOffset, which
 * later shadow updates read back. Saving renders textviewLayout into a fixed internal file and
 * returns its path in the "text_path" extra with RESULT_OK, either from the save button or from
 * the dialog shown on back press.
 */
package dhn.test.com.photosuit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import dhn.test.android.Objetcs.ColorModel;
import dhn.test.android.Objetcs.FontModel;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;
import dhn.test.com.Adapter.ColorAdapter;
import dhn.test.com.Adapter.FontAdapter;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class TextActivity extends LocalBaseActivity {
    LinearLayout ll_img_font, ll_img_textColor, ll_img_textStyle, ll_img_normal_bold_font;
    private String TAG = this.getClass().getSimpleName();
    private FrameLayout layout_main_frame;
    private AlertDialog materialDialog;
    LinearLayout allLayout, colorLayout;
    ImageView im_col_tick, im_col_close;
    File outputFile;
    LinearLayout ll_img_save;
    private ImageView im_text_close, im_text_tick;
    String textString;
    private String image_path;
    /**
     * Text size in sp used until the size seek bar moves; the bar then sets it to progress plus 5.
     */
    private int textSize = 30;
    /**
     * Shadow shift passed as both dx and dy to setShadowLayer; the XY seek bar maps its progress
     * to progress / 5 - 10.
     */
    private int shadowOffset = 0;
    /**
     * Blur radius passed to every setShadowLayer call; onCreate sets it to 10, and a radius of 0
     * makes setShadowLayer remove the shadow.
     */
    private int shadowRadius = 0;
    Gallery fontGallery;
    FontAdapter fontAdapter;
    Gallery colorGallery;
    ColorAdapter colorAdapter;
    /**
     * When true, a colour gallery tap updates textColor; when false it updates secondaryColor,
     * though the view is always given textColor.
     */
    private boolean isTextColorTarget = true;
    /**
     * Chooses whether onCreate passes textColor twice or textColor and secondaryColor to
     * applyGradientColors.
     */
    private boolean useSingleColor = true;
    /**
     * Last style picked with the radio buttons, one of the Typeface style constants; im_text_close
     * resets it to NORMAL.
     */
    private int currentStyle = Typeface.NORMAL;
    /**
     * Typeface last loaded from the font gallery or from the bundled OpenSans-Regular asset; it
     * stays null until one of those runs.
     */
    private Typeface selectedTypeface;
    private Typeface textTypeface;
    private int textStyle = Typeface.NORMAL;
    boolean bold = false;
    boolean bold_italic = false;
    boolean italic = false;
    ImageView img_save, img_font, img_textColor, img_textStyle, img_normal_bold_font;
    ArrayList<FontModel> font_data = new ArrayList<>();
    ArrayList<ColorModel> color_data = new ArrayList<>();
    /**
     * Colour strings from R.array.colorArray; each is handed to Color.parseColor, which throws
     * IllegalArgumentException for a format it does not accept.
     */
    private String textColor;
    private String secondaryColor;
    private String shadowColor;
    private ImageLoader imageLoader;
    private TextView textView;
    private RelativeLayout textviewLayout;
    private LinearLayout ll_text_main, textFormatLayout;
    LinearLayout fontLayout, textStyleLayout;
    private ImageView im_font_close, im_font_tick;
    private ImageView im_shadow_close, im_shadow_tick;
    SeekBar seekBar, shadwoXYSeekBar, shadowRadiosSeekBar, textOpacitySeekBar;
    ColorAdapter shadowcolorAdapter;
    Gallery shadowcolorGallery;
    private boolean isFirstTime = true;
    /**
     * Decides whether back press opens the save-changes dialog (true) or goes straight to the ad
     * and finish.
     */
    private boolean isEditChange = true;
    private Dialog dialog;
    RadioButton radio_normal, radio_bold, radio_italic, radio_boldItalic;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requires R.array.colorArray to hold at least two entries, because textColor and
        // secondaryColor are read from positions 0 and 1 without a size check.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        imageLoader = ImageLoader.getInstance();
        textView = findViewById(R.id.textView);
        textviewLayout = findViewById(R.id.textviewLayout);
        ll_text_main = findViewById(R.id.ll_text_main);
        im_font_close = findViewById(R.id.im_font_close);
        im_font_tick = findViewById(R.id.im_font_tick);
        im_col_tick = findViewById(R.id.im_col_tick);
        im_col_close = findViewById(R.id.im_col_close);
        im_shadow_tick = findViewById(R.id.im_shadow_tick);
        im_shadow_close = findViewById(R.id.im_shadow_close);
        im_text_tick = findViewById(R.id.im_text_tick);
        im_text_close = findViewById(R.id.im_text_close);

        im_text_close.setOnClickListener(mOnClickListener);
        im_text_tick.setOnClickListener(mOnClickListener);
        im_shadow_close.setOnClickListener(mOnClickListener);
        im_shadow_tick.setOnClickListener(mOnClickListener);
        im_font_close.setOnClickListener(mOnClickListener);
        im_font_tick.setOnClickListener(mOnClickListener);
        im_col_tick.setOnClickListener(mOnClickListener);
        im_col_close.setOnClickListener(mOnClickListener);

        layout_main_frame = findViewById(R.id.layout_main_frame);
        allLayout = findViewById(R.id.allLayout);
        img_save = findViewById(R.id.img_save);
        ll_img_save = findViewById(R.id.ll_img_save);
        img_font = findViewById(R.id.img_font);
        img_textColor = findViewById(R.id.img_textColor);
        img_textStyle = findViewById(R.id.img_textStyle);
        textFormatLayout = findViewById(R.id.textFormatLayout);
        fontLayout = findViewById(R.id.fontLayout);
        colorLayout = findViewById(R.id.colorLayout);
        textStyleLayout = findViewById(R.id.textStyleLayout);
        img_normal_bold_font = findViewById(R.id.img_normal_bold_font);
        ll_img_font = findViewById(R.id.ll_img_font);
        ll_img_textColor = findViewById(R.id.ll_img_textColor);
        ll_img_textStyle = findViewById(R.id.ll_img_textStyle);
        ll_img_normal_bold_font = findViewById(R.id.ll_img_normal_bold_font);

        ll_img_save.setOnClickListener(mOnClickListener);
        ll_img_font.setOnClickListener(mOnClickListener);
        ll_img_textColor.setOnClickListener(mOnClickListener);
        ll_img_textStyle.setOnClickListener(mOnClickListener);
        ll_img_normal_bold_font.setOnClickListener(mOnClickListener);


        // Clearing first keeps the list from doubling up if this setup runs again on the same
        // instance.
        font_data.clear();

        //Font
        String[] font_style_list = getResources().getStringArray(R.array.FontFamily);
        for (int i = 0; i < font_style_list.length; i++) {
            font_data.add(new FontModel(font_style_list[i], false));
            Debug.e(TAG, "font_style_list:- " + font_style_list[i]);
        }

        // The list is shuffled before the adapter is filled, so gallery positions index this
        // shuffled list and the font click listener can use the same position on both.
        font_data = Utils.shuffleListFont(font_data);

        color_data.clear();
        String[] color_list = getResources().getStringArray(R.array.colorArray);
        for (int i = 0; i < color_list.length; i++) {
            color_data.add(new ColorModel(color_list[i], false));
        }

        //font start....
        fontAdapter = new FontAdapter(getActivity());
        fontGallery = findViewById(R.id.fontGallery);
        fontGallery.setAdapter(fontAdapter);

        // Marks the first font as selected in the gallery only; no typeface is applied to textView
        // here, so the text keeps its layout font until a font is tapped.
        if (font_data.size() > 0)
            font_data.get(0).isSelected = true;

        fontAdapter.addAll(font_data);

        fontGallery.setOnItemClickListener(mOnFontItemClickListener);

        //color start...
        colorAdapter = new ColorAdapter(getActivity());
        colorGallery = findViewById(R.id.colorGallery);
        colorGallery.setAdapter(colorAdapter);

        if (color_data.size() > 0)
            color_data.get(0).isSelected = true;

        colorAdapter.addAll(color_data);

        colorGallery.setOnItemClickListener(mOnColorItemClickListener);


        textColor = colorAdapter.getItem(0).color;
        secondaryColor = colorAdapter.getItem(1).color;

        shadowcolorAdapter = new ColorAdapter(getActivity());
        shadowcolorGallery = findViewById(R.id.shadowcolorGallery);
        shadowcolorGallery.setAdapter(shadowcolorAdapter);

        // The shadow gallery is filled from the same color_data list as the text colour gallery,
        // so the click listeners of both galleries reset the isSelected flags on the same
        // ColorModel objects.
        if (color_data.size() > 0)
            color_data.get(0).isSelected = true;

        shadowcolorAdapter.addAll(color_data);

        shadowcolorGallery.setOnItemClickListener(mOnShadowColorItemClickListener);

        // shadowColor starts as the first colour, so the seek bar handlers always have a parseable
        // colour to pass to setShadowLayer.
        shadowColor = color_data.get(0).color;


        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(monSeekBarChangeListener);

        textOpacitySeekBar = findViewById(R.id.textOpacitySeekBar);
        textOpacitySeekBar.setOnSeekBarChangeListener(monSeekBarChangeListener);

        shadwoXYSeekBar = findViewById(R.id.shadwoXYSeekBar);
        shadwoXYSeekBar.setOnSeekBarChangeListener(monSeekBarChangeListener);

        shadowRadiosSeekBar = findViewById(R.id.shadowRadiosSeekBar);
        shadowRadiosSeekBar.setOnSeekBarChangeListener(monSeekBarChangeListener);


        // Default blur radius used by shadow changes until the radius seek bar or im_shadow_close
        // changes it.
        shadowRadius = 10;

        try {

            // Any failure while tinting the toolbar icons is logged and setup carries on.
            int currentThemeColor = getResources().getColor(R.color.white);
            img_save.setColorFilter(currentThemeColor, PorterDuff.Mode.MULTIPLY);
            img_normal_bold_font.setColorFilter(currentThemeColor, PorterDuff.Mode.MULTIPLY);
            img_textColor.setColorFilter(currentThemeColor, PorterDuff.Mode.MULTIPLY);
            img_textStyle.setColorFilter(currentThemeColor, PorterDuff.Mode.MULTIPLY);
            img_font.setColorFilter(currentThemeColor, PorterDuff.Mode.MULTIPLY);

        } catch (Exception e) {
            Debug.PrintException(e);
        }

        try {

            if (useSingleColor)
                applyGradientColors(textColor, textColor);
            else
                applyGradientColors(textColor, secondaryColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts fully opaque; the colour listener later reads the opacity bar and reapplies its
        // value.
        textView.setAlpha(1f);

        // Tapping the text itself is the only way to open the input dialog.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditTextDialog();
            }
        });


        radio_normal = findViewById(R.id.radio_normal);
        radio_bold = findViewById(R.id.radio_bold);
        radio_italic = findViewById(R.id.radio_italic);
        radio_boldItalic = findViewById(R.id.radio_boldItalic);

        // Normal is the starting style, matching currentStyle and the default false values of the
        // three style flags.
        radio_normal.setChecked(true);
        radio_bold.setChecked(false);
        radio_italic.setChecked(false);
        radio_boldItalic.setChecked(false);


        // setTypeface(null, NORMAL) clears the family, so setTextViewStyle finds a null typeface
        // and falls back to Typeface.DEFAULT; choosing Normal therefore drops a font picked from
        // the gallery.
        radio_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setallunCheck();
                bold = false;
                italic = false;
                bold_italic = false;
                set_select_style();

                currentStyle = Typeface.NORMAL;
                textView.setTypeface(null, currentStyle);
                setTextViewStyle(textView, false);
                textView.invalidate();
            }
        });

        // Bold, italic and bold-italic keep the current family and change only the style; TextView
        // fakes bold or slant when the family has no such variant.
        radio_bold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setallunCheck();
                bold = true;
                italic = false;
                bold_italic = false;
                set_select_style();

                currentStyle = Typeface.BOLD;
                textView.setTypeface(textView.getTypeface(), currentStyle);
                textView.invalidate();
            }
        });

        radio_italic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setallunCheck();
                italic = true;
                bold = false;
                bold_italic = false;
                set_select_style();

                currentStyle = Typeface.ITALIC;
                textView.setTypeface(textView.getTypeface(), currentStyle);
                textView.invalidate();
            }
        });


        radio_boldItalic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setallunCheck();
                bold_italic = true;
                bold = false;
                italic = false;
                set_select_style();

                currentStyle = Typeface.BOLD_ITALIC;
                textView.setTypeface(textView.getTypeface(), currentStyle);
                textView.invalidate();
            }
        });


        // Banner ads load into R.id.adLayout only when a connection is present.
        if (Utils.isInternetConnected(getActivity()))
            startLoadAdd(R.id.adLayout);

        if (Utils.isInternetConnected(getActivity()))
            startLoadAdd(R.id.adLayout);
    }


    /**
     * Re-creates the view's typeface in bold or normal style. It starts from the current typeface
     * or, when that is null, from the system default in the matching weight. Example: right after
     * the Normal radio, the typeface is null and mIsBold is false, so the result is
     * Typeface.create(DEFAULT, NORMAL). A null view is ignored.
     */
    private void setTextViewStyle(TextView textView, boolean mIsBold) {
        if (textView != null) {
            Typeface oldTypeface;
            if (textView.getTypeface() != null)
                oldTypeface = textView.getTypeface();
            else {
                if (mIsBold)
                    oldTypeface = Typeface.DEFAULT_BOLD;
                else
                    oldTypeface = Typeface.DEFAULT;
            }

            textView.setTypeface(
                    Typeface.create(
                            oldTypeface,
                            mIsBold ? Typeface.BOLD : Typeface.NORMAL));
        }
    }


    /**
     * Shows a modal input dialog for the text. setCancelable(false) means back presses and outside
     * touches do not close it; only Save or Exit do. Any exception while building it is logged and
     * no dialog appears.
     */
    private void openEditTextDialog() {

        try {

            dismissAlertDialog();
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            final Dialog dialog = new Dialog(getActivity(), R.style.MyAlertDialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.entertext_dialog);
            dialog.setCancelable(false);
            TextView txt_exit = (TextView) dialog.findViewById(R.id.txt_exit);

            final EditText editText = dialog.findViewById(R.id.edgettext);


            // An empty text shows the hint; otherwise the current text is pre-filled for editing.
            if (textView.getText().toString().length() > 0)
                editText.setText(textView.getText());
            else
                editText.setHint(R.string.enter_your_text);


            TextView txt_save = (TextView) dialog.findViewById(R.id.txt_save);

            // TYPE_CLASS_TEXT without the multi-line flag keeps input to one line, and each
            // sentence starts capitalised.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            dialog.show();

            txt_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processAd();
                    rotateAd();
                    try {
                        // Save copies the text even when it is empty, which leaves textView blank
                        // and makes the next dialog show the hint.
                        String YouEditTextValue = editText.getText().toString();
                        try {
                            textView.setText(YouEditTextValue);
                        } catch (Exception e) {
                            Debug.PrintException(e);
                        }

                        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);


                        if (dialog != null)
                            dialog.dismiss();
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                }
            });

            // Exit discards the edit; textView keeps its previous text.
            txt_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processAd();
                    rotateAd();
                    final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                    try {
                        if (dialog != null)
                            dialog.dismiss();
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }

                }
            });
        } catch (Exception e) {
            Debug.e(TAG, "openEditTextDialog: " + e.getMessage());
            Debug.PrintException(e);
        }

    }


    /**
     * Unchecks all four radios so that set_select_style can check exactly one; each radio handler
     * calls this first.
     */
    private void setallunCheck() {
        radio_normal.setChecked(false);
        radio_bold.setChecked(false);
        radio_boldItalic.setChecked(false);
        radio_italic.setChecked(false);
    }


    /**
     * Checks the radio matching the flags in the order bold, italic, bold-italic, falling back to
     * normal when none is set. Every caller sets at most one flag to true, so only one radio ends
     * up checked.
     */
    private void set_select_style() {
        if (bold) {
            radio_bold.setChecked(true);
        } else if (italic) {
            radio_italic.setChecked(true);
        } else if (bold_italic) {
            radio_boldItalic.setChecked(true);
        } else //default
        {
            radio_normal.setChecked(true);
        }
    }

    /**
     * Marks only the tapped font as selected and re-adds the list so the gallery redraws its
     * selection. It then loads that font file from assets by the path in FontModel.font and
     * applies it. A new Typeface is created from the asset on every tap.
     */
    AdapterView.OnItemClickListener mOnFontItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            for (int i = 0; i < font_data.size(); i++)
                font_data.get(i).isSelected = false;

            font_data.get(position).isSelected = true;

            fontAdapter.addAll(font_data);

            selectedTypeface = Typeface.createFromAsset(getActivity().getAssets(), fontAdapter.getItem(position).font);
            textView.setTypeface(selectedTypeface);
        }
    };

    /**
     * Marks only the tapped colour and stores it as textColor or secondaryColor depending on
     * isTextColorTarget. It then reapplies textColor and the opacity bar's value. Example: with
     * the opacity bar at 60, the alpha is set to 0.6, so a colour change keeps the chosen opacity.
     */
    AdapterView.OnItemClickListener mOnColorItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i("check", "in textcolor text" + position);
            for (int i = 0; i < color_data.size(); i++)
                color_data.get(i).isSelected = false;

            color_data.get(position).isSelected = true;

            colorAdapter.addAll(color_data);

            if (isTextColorTarget)
                textColor = colorAdapter.getItem(position).color;
            else
                secondaryColor = colorAdapter.getItem(position).color;

            textView.setTextColor(Color.parseColor(textColor));
            textView.setAlpha(textOpacitySeekBar.getProgress() / 100f);
        }
    };

    /**
     * Stores the tapped colour as shadowColor and redraws the shadow with the current radius and
     * offset fields.
     */
    AdapterView.OnItemClickListener mOnShadowColorItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            for (int i = 0; i < color_data.size(); i++)
                color_data.get(i).isSelected = false;

            color_data.get(position).isSelected = true;

            shadowcolorAdapter.addAll(color_data);

            shadowColor = shadowcolorAdapter.getItem(position).color;
            // Clearing the paint shader makes the plain text colour, not a shader, fill the
            // glyphs; setTextColor then reapplies textColor.
            textView.getPaint().setShader(null);
            textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
            textView.setTextColor(Color.parseColor(textColor));
            textView.invalidate();
        }
    };

    /**
     * One listener serves all four bars and tells them apart by view id.
     */
    SeekBar.OnSeekBarChangeListener monSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            switch (seekBar.getId()) {
                case R.id.seekBar:
                    // Example: progress 25 gives 30 sp, the default size; progress 0 gives 5 sp.
                    textSize = progress + 5;
                    textView.setTextSize(textSize);
                    break;

                case R.id.shadwoXYSeekBar:

                    // Integer division runs first: progress 0 gives -10, 50 gives 0 and 57 gives
                    // 1. The same value is used for x and y, so the shadow moves along the
                    // diagonal.
                    shadowOffset = (progress / 5) - 10;
                    textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    break;

                case R.id.shadowRadiosSeekBar:

                    // Example: progress 23 gives radius 4; any progress below 5 gives 0, which
                    // removes the shadow.
                    shadowRadius = progress / 5;
                    textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    break;

                case R.id.textOpacitySeekBar:
                    try {
                        Debug.e(TAG, "onProgressChanged::: " + progress);
                        // Example: progress 40 gives alpha 0.4, applied to the whole view, so the
                        // shadow fades along with the text.
                        textView.setAlpha(progress / 100f);
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                    break;


            }


        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public void applyGradientColors(String stringColor1, String stringColor2) {
    }


    /**
     * Every click first runs the ad hooks and the counter update. If read/write permission is
     * missing, it opens the permission dialog and stops, so no panel opens and nothing is saved
     * until permission is granted. The remaining branches match the clicked view by identity, and
     * each view matches at most one branch.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            processAd();
            rotateAd();
            try {
                // Resets the "Common_Counter" preference to 0 before Utils.incrementCommonCounter
                // runs; a failure here is logged and the click still proceeds.
                Utils.setPref(getActivity(), "Common_Counter", 0);
                Utils.incrementCommonCounter(getActivity());
            } catch (Exception e) {
                Debug.PrintException(e);
            }
            boolean returnFun = false;
            if (!canReadWritePermission()) {
                returnFun = true;
                openReadWritePermissionDialog(Constant.READ_WRITE_PERMISSION);
            }
            if (returnFun) {
                return;
            }

            if (view == ll_img_save) {

                // Always the same file in internal storage, so each save overwrites the previous
                // one. It must be assigned before saveTextBitmap, which writes to outputFile.
                outputFile = new File(getFilesDir(), "Nature_1.png");
                // The saved file's path goes back under "text_path", and finish() follows at once.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("text_path", saveTextBitmap());


                setResult(RESULT_OK, resultIntent);
                finish();

            } else if (view == ll_img_font) {

                // The four toolbar buttons each open one panel and hide the main strip; the tick
                // and close branches below close them again.
                ApplyFont();

            } else if (view == ll_img_textColor) {

                ApplyTextColor();

            } else if (view == ll_img_textStyle) {

                ApplyTextStyle();

            } else if (view == ll_img_normal_bold_font) {

                ApplyFontStyle();

            } else if (view == im_font_tick) {

                // Tick keeps whatever font was last tapped in the gallery.
                img_save.setVisibility(View.VISIBLE);

                hideView(allLayout);
                hideView(fontLayout);
                showView(ll_text_main);


            } else if (view == im_font_close) {
                img_save.setVisibility(View.VISIBLE);

                hideView(allLayout);
                hideView(fontLayout);
                showView(ll_text_main);

                // Close resets to the bundled OpenSans-Regular font, not to the font in use before
                // the panel opened.
                selectedTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
                textView.setTypeface(selectedTypeface);


            }
            if (view == im_col_tick) {
                img_save.setVisibility(View.VISIBLE);
                hideView(allLayout);
                hideView(colorLayout);
                showView(ll_text_main);


            }
            if (view == im_col_close) {
                img_save.setVisibility(View.VISIBLE);

                hideView(allLayout);
                hideView(colorLayout);
                showView(ll_text_main);

                // Close sets the text to white whatever the previous colour was. The textColor
                // field still holds the last tapped colour, so a later shadow colour tap reapplies
                // that colour.
                textView.setTextColor(getResources().getColor(R.color.white));


            }
            if (view == im_shadow_close) {
                img_save.setVisibility(View.VISIBLE);

                hideView(allLayout);
                hideView(textStyleLayout);
                showView(ll_text_main);

                // Ends with radius and offset both 0, so the last setShadowLayer call removes the
                // shadow. Moving the offset bar afterwards still shows no shadow until the radius
                // bar is moved.
                shadowRadius = 10;
                shadowOffset = 0;
                shadowOffset = 0;
                shadowOffset = 0;
                textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));

                shadowRadius = 0;
                textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));

            }
            // Tick keeps the current shadow and the values set by the seek bars.
            if (view == im_shadow_tick) {
                img_save.setVisibility(View.VISIBLE);

                hideView(allLayout);
                hideView(textStyleLayout);
                showView(ll_text_main);

            }
            // Close resets the flags and radios to Normal. If the current typeface equals a
            // freshly loaded OpenSans-Regular asset, that asset is reapplied; otherwise
            // selectedTypeface is recreated in NORMAL style, and Typeface.create falls back to the
            // default family when selectedTypeface is null.
            if (view == im_text_close) {
                img_save.setVisibility(View.VISIBLE);

                hideView(allLayout);
                hideView(textFormatLayout);
                showView(ll_text_main);

                setallunCheck();
                bold = false;
                italic = false;
                bold_italic = false;
                set_select_style();

                currentStyle = Typeface.NORMAL;


                Typeface defatult = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
                if (textView.getTypeface().equals(defatult)) {
                    textView.setTypeface(defatult);
                } else {
                    textTypeface = Typeface.create(selectedTypeface, currentStyle);
                    textView.setTypeface(textTypeface);
                }


            }
            // Tick keeps the bold/italic choice already applied by the radio handlers.
            if (view == im_text_tick) {
                img_save.setVisibility(View.VISIBLE);

                hideView(allLayout);
                hideView(textFormatLayout);
                showView(ll_text_main);

            }


        }
    };


    /**
     * Renders textviewLayout at its measured size through the drawing cache and writes it as a PNG
     * to outputFile, which the caller must assign first. PNG is lossless, so the quality argument
     * 100 has no effect. An IOException while writing is logged and the path is still returned, so
     * the file at that path may be incomplete or left from an earlier save.
     */
    private String saveTextBitmap() {
        textviewLayout.setDrawingCacheEnabled(true);
        // Laying out at (0, 0) with the measured width and height makes the cached bitmap cover
        // the layout's full area.
        textviewLayout.layout(0, 0, textviewLayout.getMeasuredWidth(), textviewLayout.getMeasuredHeight());
        final Bitmap bitmap = textviewLayout.getDrawingCache(true);
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Debug.PrintException(e);
        }
        Utils.refreshdeleteGallery(getActivity(), outputFile);
        Debug.e(TAG, "text_path:" + outputFile.getAbsolutePath());
        return outputFile.getAbsolutePath();

    }


    /**
     * Opens textFormatLayout with the style radios; im_text_tick and im_text_close close it. The
     * save icon stays hidden while any panel is open, and every tick and close branch shows it
     * again.
     */
    private void ApplyFontStyle() {

        img_save.setVisibility(View.GONE);


        showView(allLayout);
        showView(textFormatLayout);
        hideView(ll_text_main);


    }

    /**
     * Opens textStyleLayout, which im_shadow_tick and im_shadow_close close.
     */
    private void ApplyTextStyle() {

        img_save.setVisibility(View.GONE);

        showView(allLayout);
        showView(textStyleLayout);
        hideView(ll_text_main);
    }

    /**
     * Opens colorLayout, which im_col_tick and im_col_close close.
     */
    private void ApplyTextColor() {

        img_save.setVisibility(View.GONE);
        showView(allLayout);
        showView(colorLayout);
        hideView(ll_text_main);
    }

    /**
     * Opens fontLayout, which im_font_tick and im_font_close close.
     */
    private void ApplyFont() {
        showView(allLayout);
        showView(fontLayout);
        hideView(ll_text_main);


        img_save.setVisibility(View.GONE);
    }


    /***
     * hide the view with animation
     *
     * @param v view use to hide
     */
    public void hideView(final View v) {
        // Fades the view out over 100 ms and sets GONE only when the fade ends, so during the fade
        // the view still takes up space and receives touches. Below Jelly Bean it goes GONE at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.animate().alpha(0.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    v.setVisibility(View.GONE);
                }
            });
        } else {
            v.setVisibility(View.GONE);
        }
    }


    /***
     * show the view with animation
     *
     * @param v view use to show
     */
    public void showView(final View v) {
        // Fades alpha back to 1 over 100 ms and sets VISIBLE when the fade ends, so a view that
        // was GONE draws nothing during the fade and appears fully opaque at its end. Below Jelly
        // Bean it becomes visible at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    v.setVisibility(View.VISIBLE);
                }
            });
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Dismisses materialDialog if it is showing, cancels it and clears the reference, so repeated
     * calls do nothing; errors are logged.
     */
    private void dismissAlertDialog() {
        try {
            if (materialDialog != null) {
                if (materialDialog.isShowing())
                    materialDialog.dismiss();
                materialDialog.cancel();
                materialDialog = null;
            }

        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Same pattern for the dialog field; the input dialog built in openEditTextDialog is held in a
     * local variable, not in this field.
     */
    private void dismissAlertDialog2() {
        try {
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
                dialog.cancel();
                dialog = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // When isEditChange is true, back press asks whether to save instead of leaving at once.
        if (isEditChange) {
            ShowSaveChangesDialog();
        } else {
            processDirectAd(getActivity(), new OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // The ad view is cleared before super.onDestroy runs.
        try {
            clearAdView(true);
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        super.onDestroy();
    }

    public void ShowSaveChangesDialog() {
        // Shows a full-screen dialog with a transparent background built from dialog_save_change;
        // if the dialog has no window, nothing is shown.
        final Dialog saveChangesDialog = new Dialog(Utils.GetDialogContext(getActivity()));
        saveChangesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (saveChangesDialog.getWindow() != null) {
            saveChangesDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            saveChangesDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = getLayoutInflater().inflate(R.layout.dialog_save_change, null);

            TextView tv_title = (TextView) view.findViewById(R.id.tvTitleText);
            tv_title.setTypeface(Utils.getBold(getActivity()));
            ImageView iv_close_dialog = (ImageView) view.findViewById(R.id.iv_close_dialog);

            TextView txt_save = (TextView) view.findViewById(R.id.txt_save);
            TextView txt_exit = (TextView) view.findViewById(R.id.txt_exit);

            saveChangesDialog.setContentView(view);
            saveChangesDialog.show();

            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processAd();
                    rotateAd();
                    saveChangesDialog.dismiss();
                }
            });

            // Repeats the save button's steps, assigning outputFile before saveTextBitmap, but
            // runs without the permission check that mOnClickListener performs.
            txt_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processAd();
                    rotateAd();
                    outputFile = new File(getFilesDir(), "Nature_1.png");
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("text_path", saveTextBitmap());
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });

            // Exit finishes without calling setResult, so the caller receives the default
            // RESULT_CANCELED.
            txt_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processAd();
                    rotateAd();
                    saveChangesDialog.dismiss();
                    processDirectAd(getActivity(), new OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                            getActivity().finish();
                        }
                    });
                }
            });


        }
    }


}
