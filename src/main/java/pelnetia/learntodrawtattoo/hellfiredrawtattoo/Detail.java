/*
 * Shows one tattoo drawing lesson from the shared Home.inform list one step image at a time, as a
 * reference picture with a DrawinggView canvas above it for tracing. It has tools for brush size,
 * eraser, color, drag, pinch zoom, undo and redo, plus a side menu to clear, save or share the
 * composed frame. onCreate restores the color picker state, starts loading an interstitial ad and
 * calls intialize, which binds the views, starts the Favourites lookup, shows the first step
 * through SetData and attaches the click handlers in clickEvent. The handlers share int fields:
 * imgCount picks which layers are visible, mode chooses drag or zoom for onTouch on the reference
 * image, and followStep walks a first-run tutorial whose completion is kept in the "Follow" shared
 * preferences. The heart button inserts rows into, or issues a delete on, a tattoo table through
 * DBAdapter, and Favourites reads that table back to set the icon.
 */
package pelnetia.learntodrawtattoo.hellfiredrawtattoo;

import pelnetia.learntodrawtattoo.utilities.ConnectivityReceiver;
import pelnetia.learntodrawtattoo.utilities.DBAdapter;
import pelnetia.learntodrawtattoo.utilities.Favgetset;
import pelnetia.learntodrawtattoo.utilities.GetSet;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.onegravity.colorpicker.ColorPickerDialog;
import com.onegravity.colorpicker.ColorPickerListener;
import com.onegravity.colorpicker.SetColorPickerListenerEvent;
import com.sdsmdg.harjot.crollerTest.Croller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Activity that is also the touch listener for the reference image (onTouch) and the color
 * picker's listener (onColorChanged, onDialogClosing), so both are registered as Detail.this. Most
 * fields are view handles found in intialize, plus small int counters that the click handlers read
 * and flip to track which panel or mode is active.
 */
public class Detail extends AppCompatActivity implements View.OnTouchListener, ColorPickerListener {
    Typeface typeface, typ_georgia;
    TextView txt_skip, txt_select, txt_title, txt_delete, txt_save, txt_share, txt_hide, txt_close, txt_step_count, txt_steps;
    String appName, strMenu;
    /**
     * Name of the private preferences file holding the tutorial flags. Key "appName" is set to
     * "tattoo" once the tool tutorial is finished or skipped, and key "menu" is set to "menu" once
     * the side-menu tutorial is; an empty string means not done yet.
     */
    public static final String MyPREFERENCES = "Follow";
    SharedPreferences sharedpreferences;
    String iposition;
    ImageView btn_undo, btn_redo, btn_previous, btn_next;
    RelativeLayout btn_menu;
    ImageView btn_size, img_close, img_point, img_change, btn_rubber, btn_chooseColor, btn_brush, btn_move, btn_zoom, img_menu, img_save, img_delete, img_share, img_select_change, img_follow;
    RelativeLayout rl_close, rl_next_previous, rl_delete, rl_save, rl_share, rl_tap, rl_slider, rl_hide_img, rl_follow;
    LinearLayout ll_menu, ll_sidemenu;
    ImageView loadimage, gridbackg;
    /**
     * Step image file names of the lesson on screen, refreshed by each SetData call.
     */
    String[] names;
    RelativeLayout main_frame;
    /**
     * datapage refers to the same list as Home.inform; informFav is filled by the Favourites task
     * and only its size is used.
     */
    ArrayList<Favgetset> informFav;
    ArrayList<GetSet> datapage;
    ImageView btn_fav;
    /**
     * Database handles shared by btn_fav's handler and the Favourites task; each use assigns them
     * again.
     */
    SQLiteDatabase db;
    Cursor cur = null;
    DBAdapter myDbHelper;
    private DrawinggView drawView;
    private InterstitialAd mInterstitialAd;
    Croller npicker;
    boolean isopen = false;
    int position;
    /**
     * Counts SetData calls for the interstitial. It is checked before being incremented, so,
     * counting the first call from intialize, the ad is offered on the 4th, 7th, 10th call and so
     * on.
     */
    int addcount = 0;
    /**
     * sideMenuState and menuState are 1 when their panel is closed and 2 when open; favState is 1
     * when this lesson is not a favourite and 2 when it is; imgCount cycles 0, 1, -1 (both layers,
     * drawing only, reference only); followStep is the tutorial step from 1 to 12.
     */
    int sideMenuState = 1, menuState = 1, favState = 1, imgCount = 0, followStep = 1;
    /**
     * number, brushhsize and lastbrushsize all receive the same dial value in npicker's listener;
     * only lastbrushsize is passed on to drawView and the preview dot.
     */
    Integer number = 5, brushhsize = 1;
    String main_image, level, Title, step, strImgName, strSkip;
    /**
     * Index into the current lesson's step images, starting at 0; SetData picks the image by this
     * field, so the previous and next handlers update it before calling SetData.
     */
    int stepPosition;
    Integer lastbrushsize;


    /**
     * Sets up the screen in a fixed order: restore dialog state, inflate the layout, re-attach the
     * color picker listener, start the ad, point datapage at the shared lesson list, bind views
     * and handlers, then apply the paint color.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys mirror onSaveInstanceState; "mBackgroundColor" holds the paint color. On a
        // fresh start the field defaults of -1 and black remain.
        if (savedInstanceState != null) {
            mDialogId = savedInstanceState.getInt("mDialogId");
            mPaintColor = savedInstanceState.getInt("mBackgroundColor");
        }

        setContentView(R.layout.activity_detail);

        // A dialog id other than -1 means a color picker was open when the activity was recreated;
        // registering again sends that dialog's later color callbacks to this new instance.
        if (mDialogId != -1) {
            SetColorPickerListenerEvent.setListener(mDialogId, this);
        }
        AdShow();

        datapage = Home.inform;

        intialize();
        // Must come after intialize, because drawView stays null until intialize finds it in the
        // layout.
        drawView.setPaintColor(mPaintColor);
    }

    /**
     * Repeats the later part of onCreate's setup only when ConnectivityReceiver reports a
     * connection, and otherwise shows MainActivity's network error; unlike onCreate it does not
     * reapply the paint color.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();

        if (isConnected) {
            if (mDialogId != -1) {
                SetColorPickerListenerEvent.setListener(mDialogId, this);
            }
            AdShow();

            datapage = Home.inform;

            intialize();
        } else
            MainActivity.showNetworkError(Detail.this);
    }


    /**
     * Binds the views, sets the two asset fonts, reads the lesson index from the EXTRA_position
     * extra (0 when absent), starts the Favourites lookup, decides whether to open the tutorial,
     * shows the first step and finally attaches the click handlers.
     */
    public void intialize() {

        txt_skip = (TextView) findViewById(R.id.txt_skip);
        txt_select = (TextView) findViewById(R.id.txt_select);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_delete = (TextView) findViewById(R.id.txt_delete);
        txt_save = (TextView) findViewById(R.id.txt_save);
        txt_share = (TextView) findViewById(R.id.txt_share);
        txt_hide = (TextView) findViewById(R.id.txt_hide);
        txt_close = (TextView) findViewById(R.id.txt_close);
        txt_step_count = (TextView) findViewById(R.id.txt_step_count);
        txt_steps = (TextView) findViewById(R.id.txt_steps);
        btn_fav = (ImageView) findViewById(R.id.btn_fav);
        img_menu = (ImageView) findViewById(R.id.img_menu);
        btn_size = (ImageView) findViewById(R.id.brushSize);
        btn_rubber = (ImageView) findViewById(R.id.rubber);
        btn_chooseColor = (ImageView) findViewById(R.id.chooseColor);
        btn_brush = (ImageView) findViewById(R.id.brush);
        btn_move = (ImageView) findViewById(R.id.moveit);
        btn_zoom = (ImageView) findViewById(R.id.zoom);
        btn_undo = (ImageView) findViewById(R.id.btn_undo);
        btn_redo = (ImageView) findViewById(R.id.btn_redo);
        btn_previous = (ImageView) findViewById(R.id.btn_previous);
        btn_next = (ImageView) findViewById(R.id.btn_next);
        gridbackg = (ImageView) findViewById(R.id.gridbackg);
        loadimage = (ImageView) findViewById(R.id.decrip);
        img_point = (ImageView )findViewById(R.id.img_point);
        img_change = (ImageView )findViewById(R.id.img_change);
        img_close = (ImageView) findViewById(R.id.img_close);
        img_follow = (ImageView) findViewById(R.id.img_follow);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        img_save = (ImageView) findViewById(R.id.img_save);
        img_share = (ImageView) findViewById(R.id.img_share);
        img_select_change = (ImageView) findViewById(R.id.img_select_change);
        btn_menu = (RelativeLayout) findViewById(R.id.btn_menu);
        rl_close = (RelativeLayout) findViewById(R.id.rl_close);
        rl_next_previous = (RelativeLayout) findViewById(R.id.rl_next_previous);
        rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
        rl_save = (RelativeLayout) findViewById(R.id.rl_save);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);
        main_frame = (RelativeLayout) findViewById(R.id.rel_text);
        rl_slider = (RelativeLayout) findViewById(R.id.icons);
        rl_tap = (RelativeLayout) findViewById(R.id.rl_tap);
        rl_hide_img = (RelativeLayout) findViewById(R.id.rl_hide_img);
        rl_follow = (RelativeLayout) findViewById(R.id.rl_follow);
        ll_sidemenu = (LinearLayout) findViewById(R.id.ll_sidemenu);
        ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
        drawView = (DrawinggView) findViewById(R.id.drawing);

        npicker = (Croller) findViewById(R.id.number_picker);
        img_change.setBackgroundResource(R.drawable.btnhide2);

        typeface = Typeface.createFromAsset(getAssets(), "font/PatuaOne-Regular.otf");
        typ_georgia = Typeface.createFromAsset(getAssets(), "font/Georgia.ttf");

        txt_skip.setTypeface(typeface);
        txt_select.setTypeface(typeface);
        txt_title.setTypeface(typ_georgia);
        txt_delete.setTypeface(typeface);
        txt_save.setTypeface(typeface);
        txt_share.setTypeface(typeface);
        txt_hide.setTypeface(typeface);
        txt_close.setTypeface(typeface);
        txt_step_count.setTypeface(typeface);
        txt_steps.setTypeface(typeface);

        position = getIntent().getIntExtra("EXTRA_position", 0);

        informFav = new ArrayList<Favgetset>();

        // Runs the database read off the UI thread; informFav has to exist first because the task
        // clears and fills it, and the heart icon is set only when the task finishes.
        new Favourites().execute();

        SpannableString content = new SpannableString(getResources().getString(R.string.skip));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        txt_skip.setText(content);
        txt_skip.setVisibility(View.GONE);

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        appName = sharedpreferences.getString("appName", "");
        strMenu = sharedpreferences.getString("menu", "");

        // Both flags empty means neither tutorial was finished or skipped, so the overlay opens on
        // the menu button with strImgName as its caption; if either flag is set the overlay starts
        // hidden.
        if (appName.equals("") && strMenu.equals("")) {
            rl_follow.setVisibility(View.VISIBLE);
            strImgName = getResources().getString(R.string.menu);

            // drawCircledImage returns null while img_follow has zero width or height, so the call
            // is posted 100 ms later, giving the view just made visible a chance to be measured.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    img_follow.setImageBitmap(drawCircledImage(img_menu));
                }
            }, 100);
        } else {
            rl_follow.setVisibility(View.GONE);
        }

        // Shows step stepPosition, which is 0 on entry; this first call also counts toward the ad
        // counter.
        SetData(position, 0);

        clickEvent();
    }

    /**
     * Attaches the click handlers. Many branch on imgCount and set the visibility of loadimage and
     * drawView again for that layer mode after picking their tool.
     */
    public void clickEvent() {

        // Skip ends the running tutorial; strSkip, set by the tutorial steps, names the flag to
        // store. "tools" writes appName and "menus" writes menu, both to preferences and to the
        // field so later checks in this session see it. txt_skip is only made visible after a step
        // has set strSkip.
        txt_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (strSkip.equals("tools")) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("appName", "tattoo");
                    appName = "tattoo";
                    editor.commit();
                    rl_follow.setVisibility(View.GONE);
                } else if (strSkip.equals("menus")) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("menu", "menu");
                    strMenu = "menu";
                    editor.commit();
                    rl_follow.setVisibility(View.GONE);
                }
            }
        });

        // Advances the tutorial one step per tap on the overlay. Each step sets the caption in
        // strImgName before calling drawCircledImage, which copies it into txt_select, and cuts a
        // hole over the next control. Steps 2 to 7 walk the tool bar, steps 8 to 12 the side menu,
        // and step 1 only hides the overlay.
        img_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Step 1 is the state on first launch and after either tutorial ends; it hides the
                // overlay and sets step 2.
                if (followStep == 1) {
                    rl_follow.setVisibility(View.GONE);
                    img_change.setBackgroundResource(R.drawable.btnhide2);
                    followStep = 2;
                } else if (followStep == 2) {
                    strSkip = "tools";
                    strImgName = getResources().getString(R.string.eraser);
                    img_follow.setImageBitmap(drawCircledImage(btn_rubber));
                    followStep = 3;
                } else if (followStep == 3) {
                    strSkip = "tools";
                    strImgName = getResources().getString(R.string.color);
                    img_follow.setImageBitmap(drawCircledImage(btn_chooseColor));
                    followStep = 4;
                } else if (followStep == 4) {
                    strSkip = "tools";
                    strImgName = getResources().getString(R.string.pencil);
                    img_follow.setImageBitmap(drawCircledImage(btn_brush));
                    followStep = 5;
                } else if (followStep == 5) {
                    strSkip = "tools";
                    strImgName = getResources().getString(R.string.move);
                    img_follow.setImageBitmap(drawCircledImage(btn_move));
                    followStep = 6;
                } else if (followStep == 6) {
                    strSkip = "tools";
                    strImgName = getResources().getString(R.string.zoom);
                    img_follow.setImageBitmap(drawCircledImage(btn_zoom));
                    followStep = 7;
                } else if (followStep == 7) {
                    strSkip = "tools";
                    strImgName = getResources().getString(R.string.more);
                    img_follow.setImageBitmap(drawCircledImage(btn_menu));
                    followStep = 1;
                    isopen = true;
                    txt_skip.setVisibility(View.GONE);

                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("appName", "tattoo");
                    appName = "tattoo";
                    editor.commit();

                } else if (followStep == 8) {
                    strSkip = "menus";
                    strImgName = getResources().getString(R.string.save);
                    img_follow.setImageBitmap(drawCircledImage(img_save));
                    followStep = 9;
                } else if (followStep == 9) {
                    strSkip = "menus";
                    strImgName = getResources().getString(R.string.share);
                    img_follow.setImageBitmap(drawCircledImage(img_share));
                    followStep = 10;
                } else if (followStep == 10) {
                    strSkip = "menus";
                    strImgName = getResources().getString(R.string.chnage1);

                    img_change.setBackgroundResource(R.drawable.btnhide2);
                    img_follow.setImageBitmap(drawCircledImage(img_select_change));
                    followStep = 11;
                } else if (followStep == 11) {
                    strSkip = "menus";
                    strImgName = getResources().getString(R.string.chnage2);

                    img_change.setBackgroundResource(R.drawable.btnhide1);
                    img_follow.setImageBitmap(drawCircledImage(img_select_change));
                    followStep = 12;
                } else if (followStep == 12) {
                    strSkip = "menus";
                    strImgName = getResources().getString(R.string.chnage3);

                    img_change.setBackgroundResource(R.drawable.btnhide3);
                    img_follow.setImageBitmap(drawCircledImage(img_select_change));
                    // Completes the side-menu tutorial: followStep returns to 1, skip is hidden
                    // and "menu" is stored under key menu.
                    followStep = 1;
                    txt_skip.setVisibility(View.GONE);

                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("menu", "menu");
                    strMenu = "menu";
                    editor.commit();
                }
            }
        });

        // Closes the brush size panel together with rl_tap, which is shown alongside it.
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_slider.setVisibility(View.GONE);
                rl_tap.setVisibility(View.GONE);
            }
        });

        // Cycles the layer mode in imgCount: 0 to 1 hides the reference image, 1 to 2 hides the
        // drawing and shows the reference, and 2 is at once stored as -1 so the next tap
        // increments back to 0 with both visible. Starting at 0, three taps give 1, -1, 0.
        rl_hide_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgCount++;

                if (imgCount == 0) {
                    img_change.setBackgroundResource(R.drawable.btnhide2);
                    loadimage.setVisibility(View.VISIBLE);
                    drawView.setVisibility(View.VISIBLE);
                } else if (imgCount == 1) {
                    img_change.setBackgroundResource(R.drawable.btnhide3);
                    loadimage.setVisibility(View.GONE);
                    drawView.setVisibility(View.VISIBLE);
                } else if (imgCount == 2) {
                    img_change.setBackgroundResource(R.drawable.btnhide1);
                    drawView.setVisibility(View.GONE);
                    loadimage.setVisibility(View.VISIBLE);
                    imgCount = -1;
                }
            }
        });


        // Toggles this lesson as a favourite in the tattoo table using favState as last set: 1
        // inserts a row, any other value issues a delete for rows whose position matches, and the
        // icon and favState flip accordingly.
        btn_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CheckButtonB", "" + menuState);
                // In this branch a failed createDataBase is rethrown as an Error; the delete
                // branch below only prints it.
                if (favState == 1) {
                    myDbHelper = new DBAdapter(Detail.this);
                    try {

                        myDbHelper.createDataBase();
                    } catch (IOException ioe) {
                        throw new Error("Unable TO Create DataBase");
                    }

                    try {

                        myDbHelper.openDataBase();
                    } catch (SQLException sqle) {
                        sqle.printStackTrace();
                    }
                    db = myDbHelper.getWritableDatabase();

                    ContentValues values = new ContentValues();
                    values.put("title", Home.inform.get(position).getTitle());
                    // step stores the highest step index, one less than the number of step images;
                    // a lesson with 5 images is saved with 4.
                    values.put("step", Home.inform.get(position).getStep_imgs().length - 1);
                    values.put("main_img", Home.inform.get(position).getMain_img());
                    values.put("position", position);

                    db.insert("tattoo", null, values);

                    myDbHelper.close();

                    btn_fav.setImageResource(R.drawable.ic_favorite_black_24dp);
                    favState++;
                } else {
                    myDbHelper = new DBAdapter(Detail.this);
                    try {

                        myDbHelper.createDataBase();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }

                    try {

                        myDbHelper.openDataBase();
                    } catch (SQLException sqle) {
                        sqle.printStackTrace();
                    }

                    db = myDbHelper.getWritableDatabase();

                    // Rows are matched on position, the lesson index from the intent, which is
                    // also the key the insert above writes and Favourites reads.
                    cur = db.rawQuery("Delete from tattoo where position='" + position + "';", null);
                    Log.e("delete1", "Delete from tattoo where position=" + position + " ;", null);

                    if (cur.getCount() != 0) {
                        if (cur.moveToFirst()) {
                            do {
                                Favgetset obj = new Favgetset();

                                Title = cur.getString(cur.getColumnIndex("title"));
                                step = cur.getString(cur.getColumnIndex("step"));
                                Log.d("viewdd", "" + cur.getColumnIndex("step"));
                                iposition = cur.getString(cur.getColumnIndex("position"));
                                level = cur.getString(cur.getColumnIndex("level"));
                                main_image = cur.getString(cur.getColumnIndex("main_img"));

                                obj.setTitle(Title);
                                obj.setStep_imgs(step);
                                obj.setPosition(iposition);
                                obj.setLevel(level);
                                obj.setMain_img(main_image);
                                informFav.add(obj);

                            } while (cur.moveToNext());
                        }
                    }
                    cur.close();

                    db.close();
                    myDbHelper.close();

                    btn_fav.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                    favState--;
                }
            }
        });

        // Opens or closes the bottom tool menu with undo and redo according to menuState (1
        // closed, 2 open), rotating this arrow to 180 or 0 degrees. In both cases the side menu is
        // collapsed afterwards.
        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuState == 1) {
                    v.animate().rotation(180).setDuration(500);
                    Animation leftanimtion = AnimationUtils.loadAnimation(Detail.this, R.anim.downanim);
                    leftanimtion.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {

                        }

                        public void onAnimationEnd(Animation animation) {
                            // After the slide-in the menu is laid out at its own bounds again,
                            // replacing a 0,0,0,0 layout left by an earlier close animation.
                            ll_menu.layout(ll_menu.getLeft(), ll_menu.getTop(), ll_menu.getRight(), ll_menu.getBottom());

                            // With appName still empty the tool tutorial starts here on the size
                            // button; followStep is already 2 from the first-launch tap, so the
                            // next overlay tap moves on to the eraser.
                            if (appName.equals("")) {
                                strImgName = getResources().getString(R.string.size);
                                strSkip = "tools";
                                txt_skip.setVisibility(View.VISIBLE);
                                rl_follow.setVisibility(View.VISIBLE);

                                img_follow.setImageBitmap(drawCircledImage(btn_size));
                            } else {
                                rl_follow.setVisibility(View.GONE);
                            }
                        }

                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    ll_menu.startAnimation(leftanimtion);

                    btn_undo.startAnimation(AnimationUtils.loadAnimation(Detail.this, R.anim.rightside));
                    btn_undo.layout(btn_undo.getLeft(), btn_undo.getTop(), btn_undo.getRight(), btn_undo.getBottom());

                    btn_redo.startAnimation(AnimationUtils.loadAnimation(Detail.this, R.anim.leftside));
                    btn_redo.layout(btn_redo.getLeft(), btn_redo.getTop(), btn_redo.getRight(), btn_redo.getBottom());

                    btn_undo.setVisibility(View.VISIBLE);
                    btn_redo.setVisibility(View.VISIBLE);
                    ll_menu.setVisibility(View.VISIBLE);
                    menuState++;
                } else {
                    v.animate().rotation(0).setDuration(500);
                    final Animation leftanimtion = AnimationUtils.loadAnimation(Detail.this, R.anim.upanim);
                    final Animation rightanimtion = AnimationUtils.loadAnimation(Detail.this, R.anim.hideleftanim);
                    final Animation bottomanimtion = AnimationUtils.loadAnimation(Detail.this, R.anim.hiderightanim);
                    leftanimtion.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {

                        }

                        public void onAnimationEnd(Animation animation) {
                            // When the slide-out ends the menu is laid out as an empty rectangle,
                            // staying so until the open branch restores its bounds.
                            ll_menu.layout(0, 0, 0, 0);
                        }

                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    rightanimtion.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {

                        }

                        public void onAnimationEnd(Animation animation) {
                            btn_undo.layout(0, 0, 0, 0);
                        }

                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    bottomanimtion.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {

                        }

                        public void onAnimationEnd(Animation animation) {
                            btn_redo.layout(0, 0, 0, 0);
                        }

                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    ll_menu.startAnimation(leftanimtion);
                    btn_undo.startAnimation(rightanimtion);
                    btn_redo.startAnimation(bottomanimtion);

                    btn_undo.setVisibility(View.GONE);
                    btn_redo.setVisibility(View.GONE);

                    ll_menu.setVisibility(View.GONE);
                    rl_slider.setVisibility(View.GONE);
                    menuState--;
                    // Closing the tool menu leaves sideMenuState at 1 from either branch, since
                    // the side menu is hidden just below as well.
                    if (sideMenuState == 2) {
                        sideMenuState = sideMenuState - 1;
                    } else {
                        sideMenuState = 1;
                    }
                }
                Animation leftanimtions = AnimationUtils.loadAnimation(Detail.this, R.anim.upanim);
                leftanimtions.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationEnd(Animation animation) {
                        ll_sidemenu.layout(0, 0, 0, 0);
                    }

                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // ll_sidemenu is set to GONE right before the check, so the check always takes the
                // second branch and rotates btn_menu back to 0 degrees.
                ll_sidemenu.startAnimation(leftanimtions);
                ll_sidemenu.setVisibility(View.GONE);
                if (ll_sidemenu.getVisibility() == View.VISIBLE) {
                    ll_sidemenu.setVisibility(View.VISIBLE);
                    btn_menu.animate().rotation(180).setDuration(500);
                } else {
                    ll_sidemenu.setVisibility(View.GONE);
                    btn_menu.animate().rotation(0).setDuration(500);
                }
            }
        });

        // Toggles the brush size panel and, in every layer mode, sets drawView.ifDraw to true;
        // mode 1 also shows the drawing and hides the reference, mode -1 the reverse.
        btn_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgCount == 0) {
                    if (rl_slider.getVisibility() == View.VISIBLE) {
                        rl_slider.setVisibility(View.GONE);
                    } else {
                        rl_tap.setVisibility(View.VISIBLE);
                        rl_slider.setVisibility(View.VISIBLE);
                        rl_slider.bringToFront();
                    }
                    drawView.ifDraw = true;

                } else if (imgCount == 1) {
                    if (rl_slider.getVisibility() == View.VISIBLE) {
                        rl_slider.setVisibility(View.GONE);
                    } else {
                        rl_tap.setVisibility(View.VISIBLE);
                        rl_slider.setVisibility(View.VISIBLE);
                        rl_slider.bringToFront();
                    }
                    drawView.setVisibility(View.VISIBLE);
                    loadimage.setVisibility(View.GONE);

                    drawView.ifDraw = true;

                } else if (imgCount == -1) {
                    if (rl_slider.getVisibility() == View.VISIBLE) {
                        rl_slider.setVisibility(View.GONE);
                    } else {
                        rl_tap.setVisibility(View.VISIBLE);
                        rl_slider.setVisibility(View.VISIBLE);
                        rl_slider.bringToFront();
                    }
                    loadimage.setVisibility(View.VISIBLE);
                    drawView.setVisibility(View.GONE);

                    drawView.ifDraw = true;

                }

                // The dial listener is attached again on each tap, replacing the previous one.
                npicker.setOnProgressChangedListener(new Croller.onProgressChangedListener() {
                    @Override
                    public void onProgressChanged(int progress) {
                        npicker.setLabel(String.valueOf(progress));
                        number = progress;
                        brushhsize = number;
                        lastbrushsize = brushhsize;

                        // The dial value is treated as dp for the preview dot: 10 on a screen with
                        // density 2.0 gives a 20 px dot, while drawView.setBrushSize receives the
                        // unconverted 10.
                        int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,lastbrushsize,getResources().getDisplayMetrics());

                        img_point.getLayoutParams().height = px;
                        img_point.getLayoutParams().width = px;
                        img_point.requestLayout();

                        drawView.setBrushSize(lastbrushsize);
                    }
                });
            }

        });

        // Tapping rl_tap dismisses both itself and the size panel.
        rl_tap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_tap.setVisibility(View.GONE);
                rl_slider.setVisibility(View.GONE);
            }
        });


        // Selects the eraser: hides the size panel, sets the layer visibility for the current
        // imgCount, then passes true to drawView.onErase.
        btn_rubber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (imgCount == 0) {
                    rl_slider.setVisibility(View.GONE);
                    drawView.setVisibility(View.VISIBLE);

                } else if (imgCount == 1) {
                    rl_slider.setVisibility(View.GONE);
                    drawView.setVisibility(View.VISIBLE);
                    loadimage.setVisibility(View.GONE);

                } else if (imgCount == -1) {
                    rl_slider.setVisibility(View.GONE);
                    drawView.setVisibility(View.GONE);
                    loadimage.setVisibility(View.VISIBLE);

                }
                drawView.onErase(true);
            }
        });

        // Selects a paint color: passes false to drawView.onErase, sets the layer visibility for
        // imgCount, then opens a color picker seeded with mPaintColor.
        btn_chooseColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (imgCount == 0) {
                    drawView.onErase(false);
                    rl_slider.setVisibility(View.GONE);
                    drawView.setVisibility(View.VISIBLE);
                } else if (imgCount == 1) {
                    drawView.onErase(false);
                    rl_slider.setVisibility(View.GONE);
                    drawView.setVisibility(View.VISIBLE);
                    loadimage.setVisibility(View.GONE);
                } else if (imgCount == -1) {
                    drawView.onErase(false);
                    rl_slider.setVisibility(View.GONE);
                    drawView.setVisibility(View.GONE);
                    loadimage.setVisibility(View.VISIBLE);
                }

                // show() returns an id, kept in mDialogId and used to register this activity as
                // the picker's listener; onSaveInstanceState saves the id so onCreate can register
                // again after recreation, and onDialogClosing resets it to -1.
                mDialogId = new ColorPickerDialog(Detail.this, mPaintColor, true).show();
                SetColorPickerListenerEvent.setListener(mDialogId, Detail.this);
            }
        });

        // Arms drag for the reference image: mode becomes DRAG, drawView.ifDraw is cleared and
        // loadimage gets this activity as its touch listener. In modes 0 and -1 drawView is hidden
        // here, and onTouch shows it again on finger up in modes 0 and 1. mode returns to NONE
        // after each gesture, so the button is pressed once per drag.
        btn_move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (imgCount == 0) {
                    drawView.setVisibility(View.GONE);
                    drawView.ifDraw = false;
                    rl_slider.setVisibility(View.GONE);
                    mode = DRAG;
                    loadimage.setOnTouchListener(Detail.this);
                } else if (imgCount == 1) {
                    drawView.setVisibility(View.VISIBLE);
                    loadimage.setVisibility(View.GONE);
                    drawView.ifDraw = false;
                    rl_slider.setVisibility(View.GONE);
                    mode = DRAG;
                    loadimage.setOnTouchListener(Detail.this);
                } else if (imgCount == -1) {
                    drawView.setVisibility(View.GONE);
                    loadimage.setVisibility(View.VISIBLE);
                    drawView.ifDraw = false;
                    rl_slider.setVisibility(View.GONE);
                    mode = DRAG;
                    loadimage.setOnTouchListener(Detail.this);
                }

            }
        });

        // Returns to drawing: ifDraw true, eraser off, size panel hidden, layers set for imgCount.
        // loadimage keeps its touch listener, but with mode NONE the move events in onTouch
        // neither translate nor scale.
        btn_brush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgCount == 0) {
                    drawView.setVisibility(View.VISIBLE);
                    rl_slider.setVisibility(View.GONE);
                    drawView.ifDraw = true;

                    drawView.onErase(false);
                } else if (imgCount == 1) {
                    drawView.setVisibility(View.VISIBLE);
                    loadimage.setVisibility(View.GONE);

                    rl_slider.setVisibility(View.GONE);
                    drawView.ifDraw = true;

                    drawView.onErase(false);
                } else if (imgCount == -1) {
                    drawView.setVisibility(View.GONE);
                    loadimage.setVisibility(View.VISIBLE);

                    rl_slider.setVisibility(View.GONE);
                    drawView.ifDraw = true;

                    drawView.onErase(false);
                }
            }
        });

        // Arms pinch zoom, and three-finger rotation, for the reference image by setting mode to
        // ZOOM and attaching onTouch to loadimage; unlike move it leaves drawView.ifDraw
        // unchanged.
        btn_zoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgCount == 0) {
                    rl_slider.setVisibility(View.GONE);
                    drawView.setVisibility(View.GONE);
                    mode = ZOOM;
                    loadimage.setOnTouchListener(Detail.this);
                } else if (imgCount == 1) {
                    rl_slider.setVisibility(View.GONE);
                    drawView.setVisibility(View.VISIBLE);
                    loadimage.setVisibility(View.GONE);
                    mode = ZOOM;
                    loadimage.setOnTouchListener(Detail.this);
                } else if (imgCount == -1) {
                    rl_slider.setVisibility(View.GONE);
                    drawView.setVisibility(View.GONE);
                    loadimage.setVisibility(View.VISIBLE);
                    mode = ZOOM;
                    loadimage.setOnTouchListener(Detail.this);
                }
            }
        });

        // Opens or closes the side menu according to sideMenuState (1 closed, 2 open), then
        // rotates this button to match the resulting visibility.
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sideMenuState == 1) {
                    Animation leftanimtion = AnimationUtils.loadAnimation(Detail.this, R.anim.downanim);
                    leftanimtion.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {

                        }

                        public void onAnimationEnd(Animation animation) {
                            ll_sidemenu.layout(ll_sidemenu.getLeft(), ll_sidemenu.getTop(), ll_sidemenu.getRight(), ll_sidemenu.getBottom());

                            // With the menu flag empty the side-menu tutorial starts at step 8 on
                            // the delete button; the bitmap is drawn 100 ms later for the same
                            // zero-size reason as in intialize.
                            if (strMenu.equals("")) {

                                isopen = true;
                                if (isopen) {
                                    strSkip = "menus";
                                    strImgName = getResources().getString(R.string.delete);

                                    rl_follow.setVisibility(View.VISIBLE);
                                    txt_skip.setVisibility(View.VISIBLE);
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            img_follow.setImageBitmap(drawCircledImage(img_delete));
                                        }
                                    }, 100);
                                    followStep = 8;
                                }
                            } else {
                                rl_follow.setVisibility(View.GONE);
                            }
                        }

                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    ll_sidemenu.startAnimation(leftanimtion);
                    ll_sidemenu.setVisibility(View.VISIBLE);
                    sideMenuState++;
                } else {

                    Animation leftanimtion = AnimationUtils.loadAnimation(Detail.this, R.anim.upanim);
                    leftanimtion.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {

                        }

                        public void onAnimationEnd(Animation animation) {
                            ll_sidemenu.layout(0, 0, 0, 0);
                        }

                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    ll_sidemenu.startAnimation(leftanimtion);
                    ll_sidemenu.setVisibility(View.GONE);
                    sideMenuState--;
                }
                // Here the visibility reflects the branch just taken, so the button ends at 180
                // degrees when opened and 0 when closed.
                if (ll_sidemenu.getVisibility() == View.VISIBLE) {
                    ll_sidemenu.setVisibility(View.VISIBLE);
                    v.animate().rotation(180).setDuration(500);
                } else {
                    ll_sidemenu.setVisibility(View.GONE);
                    v.animate().rotation(0).setDuration(500);
                }
            }
        });


        // Undo and redo are handled by drawView alone; this activity keeps no stroke state.
        btn_undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.onUndo();
            }
        });

        btn_redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.onRedo();
            }
        });

        // Steps back one image and stops at 0; the length check skips lessons with no step images.
        // The label shows the index over the last index, e.g. "2/4" for the third of five images.
        btn_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (datapage.get(position).getStep_imgs().length > 0) {
                    if (stepPosition > 0) {
                        stepPosition = stepPosition - 1;
                        SetData(position, stepPosition);
                        // Written after SetData, which itself resets the label to "0/N".
                        txt_step_count.setText(stepPosition + "/" + (Home.inform.get(position).getStep_imgs().length - 1));

                    }
                }
            }
        });

        // Steps forward and stops at the last index: with 5 images stepPosition goes no higher
        // than 4, shown as "4/4".
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (datapage.get(position).getStep_imgs().length > 0) {
                    if (stepPosition < datapage.get(position).getStep_imgs().length - 1) {
                        stepPosition = stepPosition + 1;
                        SetData(position, stepPosition);
                        txt_step_count.setText(stepPosition + "/" + (Home.inform.get(position).getStep_imgs().length - 1));

                    }
                }

            }
        });

        // Closes the side menu with the same collapse animation as btn_menu; since visibility is
        // set to GONE just before the check, btn_menu is always rotated back to 0.
        rl_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation leftanimtion = AnimationUtils.loadAnimation(Detail.this, R.anim.upanim);

                leftanimtion.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationEnd(Animation animation) {
                        ll_sidemenu.layout(0, 0, 0, 0);
                    }

                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                ll_sidemenu.startAnimation(leftanimtion);

                ll_sidemenu.setVisibility(View.GONE);
                if (ll_sidemenu.getVisibility() == View.VISIBLE) {
                    ll_sidemenu.setVisibility(View.VISIBLE);
                    btn_menu.animate().rotation(180).setDuration(500);
                } else {
                    ll_sidemenu.setVisibility(View.GONE);
                    btn_menu.animate().rotation(0).setDuration(500);
                }
                // Brings sideMenuState from 2 back to 1 so the next btn_menu tap opens the menu.
                sideMenuState--;
            }
        });

        // Asks for confirmation before clearing the drawing with drawView.startNew(); the
        // reference image and current step stay as they are.
        rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder newDialog = new AlertDialog.Builder(Detail.this);
                newDialog.setTitle("New drawing");
                newDialog.setMessage("Start new drawing (you will lose the current drawing)?");
                newDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        drawView.startNew();
                        dialog.dismiss();
                    }
                });
                newDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                newDialog.show();
            }
        });

        // Saves the composed frame to external storage after a confirmation dialog.
        rl_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The permission result is read once, before any request, so a first tap without
                // permission shows the failure toast while the system request appears;
                // onRequestPermissionsResult does nothing, so saving happens on a later tap once
                // permission is granted.
                int permissionResult = ActivityCompat.checkSelfPermission(Detail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Detail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                }
                if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder saveDialog = new AlertDialog.Builder(Detail.this);
                    saveDialog.setTitle("Save drawing");
                    saveDialog.setMessage("Save drawing to device Gallery?");
                    saveDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The grid background is hidden only for the capture, so the saved
                            // image shows the reference and drawing over the white cache
                            // background; it is shown again after saving.
                            gridbackg.setVisibility(View.GONE);

                            main_frame.setDrawingCacheEnabled(true);
                            main_frame.setDrawingCacheBackgroundColor(Color.WHITE);

                            Bitmap bitmap = Bitmap.createBitmap(main_frame.getDrawingCache());

                            if (saveImageToExternalStorage(bitmap))
                                Toast.makeText(Detail.this, "Saved Successfully", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(Detail.this, "Not Saved Successfully", Toast.LENGTH_SHORT).show();

                            gridbackg.setVisibility(View.VISIBLE);
                        }
                    });
                    saveDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    saveDialog.show();
                } else
                    Toast.makeText(Detail.this, "Not Saved Successfully", Toast.LENGTH_SHORT).show();
            }
        });

        // Captures the frame the same way as save, writes it as PNG to images/image.png in the
        // app's cache directory, and passes a FileProvider URI to the system share chooser. An
        // IOException is only printed, and the chooser then does not open.
        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    gridbackg.setVisibility(View.GONE);

                    main_frame.setDrawingCacheEnabled(true);
                    main_frame.setDrawingCacheBackgroundColor(Color.WHITE);

                    Bitmap bitmap = Bitmap.createBitmap(main_frame.getDrawingCache());

                    gridbackg.setVisibility(View.VISIBLE);
                    File cachePath = new File(getCacheDir(), "images");
                    cachePath.mkdirs();
                    FileOutputStream stream = new FileOutputStream(cachePath + "/image.png"); // overwrites this image every time
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();

                    // The authority comes from a string resource and has to match a FileProvider
                    // declared for the app, otherwise getUriForFile throws.
                    String AUTHORITY = Detail.this.getResources().getString(R.string.authority);
                    Uri contentUri = FileProvider.getUriForFile(Detail.this, AUTHORITY, new File(cachePath + "/image.png"));
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("image/jpeg");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    startActivity(Intent.createChooser(sharingIntent, "Share image using"));

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the favourite rows for the current lesson in the background into informFav, then sets
     * the heart icon and favState on the UI thread. It shares the activity's db, cur and
     * myDbHelper fields with btn_fav's handler.
     */
    private class Favourites extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {

            // Cleared first so a rerun does not keep rows from an earlier lookup.
            informFav.clear();

            myDbHelper = new DBAdapter(Detail.this);
            try {
                myDbHelper.createDataBase();
            } catch (IOException e) {

                e.printStackTrace();
            }
            try {
                myDbHelper.openDataBase();
            } catch (SQLException sqle) {
                sqle.printStackTrace();
            }
            db = myDbHelper.getReadableDatabase();

            // Any exception in the query or the row reading is swallowed, leaving informFav with
            // the rows added so far, which onPostExecute then uses as the favourite state.
            try {
                // The lesson index is compared as a quoted string; each matching row becomes a
                // Favgetset in informFav, though only the row count is used afterwards.
                cur = db.rawQuery("select * from tattoo where position='" + position + "';", null);
                Log.d("SIZWA", "" + cur.getCount());

                if (cur.getCount() != 0) {
                    if (cur.moveToFirst()) {
                        do {
                            Favgetset obj = new Favgetset();

                            Title = cur.getString(cur.getColumnIndex("title"));
                            step = cur.getString(cur.getColumnIndex("step"));
                            Log.d("viewdd", "" + cur.getColumnIndex("step"));
                            iposition = cur.getString(cur.getColumnIndex("position"));

                            level = cur.getString(cur.getColumnIndex("level"));
                            main_image = cur.getString(cur.getColumnIndex("main_img"));

                            obj.setTitle(Title);
                            obj.setStep_imgs(step);
                            obj.setPosition(iposition);
                            obj.setLevel(level);
                            obj.setMain_img(main_image);
                            informFav.add(obj);
                        } while (cur.moveToNext());
                    }
                }
                cur.close();

                db.close();
                myDbHelper.close();
            } catch (Exception e) {
            }


            return null;

        }

        /**
         * Zero rows means not a favourite (empty heart, favState 1); one or more means favourite
         * (filled heart, favState 2).
         */
        @Override
        protected void onPostExecute(Integer result) {

            Log.d("CheckB", "" + menuState);
            if (informFav.size() == 0) {
                btn_fav.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                favState = 1;
            } else {
                btn_fav.setImageResource(R.drawable.ic_favorite_black_24dp);
                favState = 2;
            }
        }
    }

    /**
     * Shows one lesson step: after the ad check it reads lesson postion from datapage, sets the
     * title and step label, turns the name at stepPosition into a drawable resource id and loads
     * it into loadimage with Glide.
     */
    public void SetData(int postion, int step) {
        // The ad is shown only if it has finished loading; otherwise this turn passes without an
        // ad and the counter still restarts.
        if (addcount == 3) {
            addcount = 0;
            String visibl = getResources().getString(R.string.insertialvisible);
            if (visibl.equals("yes")) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        }
        addcount++;

        // An empty lesson list leaves the screen unchanged.
        if (datapage.size() > 0) {
            GetSet imgload = datapage.get(postion);
            names = imgload.getStep_imgs();

            txt_title.setText(Home.inform.get(postion).getTitle());
            // Resets the label to 0 over the last index, e.g. "0/4" for five images; the next and
            // previous handlers overwrite it with the real step.
            txt_step_count.setText("0/" + (Home.inform.get(postion).getStep_imgs().length - 1));

            // Only the upper bound is checked here; btn_previous keeps stepPosition from going
            // below 0.
            if (stepPosition < names.length) {

                // Names are expected to end in a four-character extension such as ".png", so
                // "step1.png" becomes "step1"; a name shorter than four characters would make
                // substring throw.
                String name = names[stepPosition];

                // drop the file extension to get the drawable name
                name = name.substring(0, name.length() - 4);

                String PACKAGE_NAME = getPackageName();
                // getIdentifier returns 0 when no drawable has that name.
                int resourceId = getResources().getIdentifier(name, "drawable", PACKAGE_NAME);

                // Returning false from both callbacks lets Glide still place the image into
                // loadimage itself.
                Glide.with(this)
                        .load(resourceId)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .fitCenter()
                        .listener(new RequestListener<Integer, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            // Once the drawable is ready it is fitted into the view by zoomOut.
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                zoomOut(resource);
                                return false;
                            }
                        })
                        .into(loadimage);
            }
        }
    }

    /**
     * Builds a matrix that scales the drawable uniformly to fit inside loadimage and centers it.
     * Example: a 1000x500 drawable in a 500x500 view is scaled by 0.5 to 500x250 and moved down
     * 125 px.
     */
    private void zoomOut(Drawable resource) {
        Matrix m = new Matrix();
        RectF dr = new RectF(0, 0, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
        RectF vr = new RectF(0, 0, loadimage.getWidth(), loadimage.getHeight());
        m.setRectToRect(dr, vr, Matrix.ScaleToFit.CENTER);
        loadimage.setImageMatrix(m);
        loadimage.requestLayout();
    }

    /**
     * Gesture state for onTouch: matrix is the image transform kept across gestures, savedMatrix
     * its snapshot when a finger goes down; each move rebuilds matrix from that snapshot so
     * changes do not add up per event.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * mode is set to DRAG or ZOOM only by btn_move and btn_zoom, and back to NONE when any finger
     * lifts.
     */
    private int mode = NONE;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * oldDist is the finger spacing when the second finger lands and d the angle of that finger
     * pair; lastEvent is non-null only from a second finger landing until the next lift or new
     * gesture.
     */
    private float oldDist = 1f;
    private float d = 0f;
    private float newRot = 0f;
    private float[] lastEvent = null;

    /**
     * Pans, scales and rotates loadimage by writing matrix into it after every event, and always
     * consumes the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // Switched to MATRIX on each touch so that setImageMatrix takes effect.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setAdjustViewBounds(false);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Takes the transform snapshot and the touch point so moves are measured from where
            // the gesture began.
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                lastEvent = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // DRAG translates by the total offset from the down point: pressing at (100,200)
                // and moving to (130,180) shifts the image by (30,-20) from the snapshot.
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    float dx = event.getX() - start.x;
                    float dy = event.getY() - start.y;
                    matrix.postTranslate(dx, dy);
                } else if (mode == ZOOM) {
                    // Scale is the current finger spacing over the starting spacing, around the
                    // midpoint taken when the second finger landed: 100 px growing to 150 px gives
                    // 1.5. Spacings of 10 px or less are ignored, which also covers spacing
                    // returning 0 with one finger.
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                    // Rotation needs three fingers and a pair snapshot; the angle turned since the
                    // second finger landed is applied around the current translation plus half the
                    // view size times the x scale, which is used for both axes.
                    if (lastEvent != null && event.getPointerCount() == 3) {
                        newRot = rotation(event);
                        float rr = newRot - d;
                        float[] values = new float[9];
                        matrix.getValues(values);
                        float tx = values[Matrix.MTRANS_X];
                        float ty = values[Matrix.MTRANS_Y];
                        float sx = values[Matrix.MSCALE_X];
                        float xc = (view.getWidth() / 2) * sx;
                        float yc = (view.getHeight() / 2) * sx;
                        matrix.postRotate(rr, tx + xc, ty + yc);
                    }
                }
                break;
            // Lifting any finger ends the gesture, so the tool button has to be pressed again, and
            // the drawing layer is shown again for modes 0 and 1.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                lastEvent = null;
                if (imgCount == 0) {
                    drawView.setVisibility(View.VISIBLE);
                } else if (imgCount == 1) {
                    drawView.setVisibility(View.VISIBLE);
                } else if (imgCount == -1) {
                    drawView.setVisibility(View.GONE);
                }

                break;
            // A second finger records the starting spacing, midpoint and angle that ZOOM measures
            // against; the snapshot and midpoint are updated only when the fingers are more than
            // 10 px apart.
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                }
                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                d = rotation(event);
                break;
        }
        view.setImageMatrix(matrix);
        return true;
    }

    /**
     * Distance between the first two pointers, e.g. (0,0) and (30,40) give 50; returns 0 if
     * reading pointer 1 throws, as with a single finger.
     */
    private float spacing(MotionEvent event) {
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * Stores the midpoint of the first two pointers in point; callers only use it after a second
     * finger has landed.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle in degrees, from atan2 and so between -180 and 180, of the vector from pointer 1 to
     * pointer 0: pointer 0 lying 10 px below pointer 1 gives 90.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Writes the bitmap as PNG into a folder named after app_name at the root of external storage,
     * creating the folder if needed, with a random UUID in the file name so each save gets a new
     * file; returns the result of compress, or false if any step throws.
     */
    public boolean saveImageToExternalStorage(Bitmap image) {
        String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.getString(R.string.app_name) + "/";
        try {

            File dir = new File(fullPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String randomname = UUID.randomUUID().toString();
            File file = new File(fullPath, "Editor" + randomname + ".png");
            String Path = file.getAbsolutePath();
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            OutputStream fOut = new FileOutputStream(file);
            boolean saved = image.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            // Asks the media scanner to index the new file so it appears in the gallery.
            galleryAddPic(Path);

            fOut.flush();
            fOut.close();
            return saved;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI for the given path.
     */
    private void galleryAddPic(String Path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(Path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        Detail.this.sendBroadcast(mediaScanIntent);
    }


    /**
     * mDialogId is -1 when no color picker is open; mPaintColor starts black and is carried across
     * recreation in the saved instance state.
     */
    private int mDialogId = -1;
    private int mPaintColor = Color.BLACK;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mDialogId", mDialogId);
        outState.putInt("mBackgroundColor", mPaintColor);
    }

    /**
     * Called by the color picker with the chosen color, which is kept for saving and pushed to
     * drawView.
     */
    @Override
    public void onColorChanged(int color) {
        this.mPaintColor = color;
        drawView.setPaintColor(mPaintColor);
    }

    /**
     * The picker has closed, so onCreate will not register for it again after recreation.
     */
    @Override
    public void onDialogClosing() {
        this.mDialogId = -1;
    }

    /**
     * A granted result triggers nothing here; the user taps save again to go on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        }
    }

    /**
     * Creates the interstitial and starts loading it only when the insertialvisible string is
     * "yes"; SetData checks the same flag before using mInterstitialAd, which otherwise stays
     * null.
     */
    public void AdShow() {
        String visibl = getResources().getString(R.string.insertialvisible);
        if (visibl.equals("yes")) {

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            // Reloading after a close or a failed load keeps an ad ready for SetData's next turn;
            // the other callbacks only call super.
            mInterstitialAd.setAdListener(new AdListener() {
                                              @Override
                                              public void onAdClosed() {
                                                  super.onAdClosed();
                                                  mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                              }

                                              @Override
                                              public void onAdFailedToLoad(int i) {
                                                  super.onAdFailedToLoad(i);
                                                  mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                              }

                                              @Override
                                              public void onAdLeftApplication() {
                                                  super.onAdLeftApplication();

                                              }

                                              @Override
                                              public void onAdOpened() {
                                                  super.onAdOpened();
                                              }

                                              @Override
                                              public void onAdLoaded() {
                                                  super.onAdLoaded();
                                              }
                                          }
            );
        }
    }

    /**
     * Builds the tutorial overlay bitmap: img_follow's area filled with a dark translucent color,
     * with a transparent circle cut over view v so that control shows through, and copies
     * strImgName into txt_select as the caption. Returns null when img_follow has not been
     * measured yet.
     */
    Bitmap drawCircledImage(View v) {
        // Overlay of img_follow's size with a transparent hole over the given view
        int width = img_follow.getWidth();
        int height = img_follow.getHeight();
        Bitmap b = null;

        // Views that are not laid out yet have no size
        if (width >= 1 && height >= 1) {
            b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(b);
            Paint p = new Paint();
            // Semi-transparent dark background
            p.setColor(Color.parseColor("#99000000"));
            // The rectangle uses img_follow's bounds within its parent, while the circle below
            // uses v's position on screen.
            c.drawRect(new RectF(img_follow.getLeft(), img_follow.getTop(), img_follow.getRight(), img_follow.getBottom()), p);
            p.setColor(Color.TRANSPARENT);
            // CLEAR mode erases pixels instead of painting them, so the circle becomes a hole in
            // the dark layer.
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            float radius = v.getWidth() / 2;
            int[] points = new int[2];
            v.getLocationOnScreen(points);

            // The circle center is v's screen position plus half its size and the radius half its
            // width: a 48x48 button at (40,100) gives center (64,124) and radius 24.
            float x = points[0]+(v.getWidth() / 2);
            float y = points[1]+(v.getHeight() / 2);

            c.drawCircle(x, y, radius, p);


            // The caption changes only when a bitmap was drawn.
            txt_select.setText(strImgName);
        }

        return b;
    }
}
