/*
 * Runs the bottom panel of a chat input, which switches between a face area, a "more" area with
 * image, quick-reply and collection buttons, and a quick-reply list. Picked images come back
 * through the host activity's onActivityResult and are handed to OnImageSelectedListener as file
 * paths. Quick replies are read from and written to QuickReplyDao, shown through one adapter, and
 * edited through AddQuickReplyDialog. CollectionDialog gathers a plate number, insurer, insurance
 * classes, amount and note, fills itself from EventBus events while it is showing, and passes the
 * result to OnCollectionListener.
 */
package com.belroria.roadleader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.AddPlateNumberActivity;
import com.belroria.roadleader.activity.SelectInsuranceActivity;
import com.belroria.roadleader.adapter.QuickReplyAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.QuickReplyDao;
import com.belroria.roadleader.entity.InsuranceClassEntity;
import com.belroria.roadleader.entity.QuickReplyEntity;
import com.belroria.roadleader.net.CollectionInfoNet;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StorageUtil;
import com.belroria.roadleader.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The widget is itself the click, item-click and long-click listener for every button and for the
 * quick-reply list, so onClick and the item handlers tell sources apart by view id or list
 * position.
 */
public class FaceAndMoreWidget implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * The gallery and camera pickers are started on the host activity, so the host must pass these
     * request codes on to onActivityResult below.
     */
    public final static int REQUEST_SELECT_MULTI_IMAGE_BY_GALLERY = 1000;
    public final static int REQUEST_SELECT_IMAGE_BY_CAMERA = 1001;

    /**
     * Upper limit on how many images the gallery picker lets the user select at once.
     */
    public final static int MAX_SELECT_NUM = 5;

    private View vFaceContainer;
    private View vMoreContainer;

    private View vQuickReplyBtn;
    private View vQuickReplyContainer;
    private ListView vQuickReplyList;

    private View vCollectionBtn;
    private CollectionDialog vCollectionDialog;
    private OnCollectionListener mOnCollectionListener;
    /**
     * Set through setIsShowCollectionButton and passed to CollectionInfoNet each time the
     * collection dialog is opened.
     */
    private String mToUserId;

    private View vContainer;
    /**
     * Tracks only the calls to showFacePanel, showMorePanel and hidePanel; a visibility change
     * made elsewhere does not update it.
     */
    private boolean isPanelShowing = false;

    /**
     * Kept between starting the camera and onActivityResult, because the camera writes its photo
     * to this file and the result intent does not carry the path.
     */
    private File mTakePhotoFile;
    private AddQuickReplyDialog vAddQuickReplyDialog;
    /**
     * The same list is passed to the adapter, so the adapter's clear, addAll and remove calls act
     * on these entities.
     */
    private List<QuickReplyEntity> mQuickReplyEntities;
    private QuickReplyAdapter mQuickReplyAdapter;

    private OnImageSelectedListener mOnImageSelectedListener;
    private OnQuickReplyClickListener mOnQuickReplyClickListener;
    private Activity mContext;
    private View vContentView;

    /**
     * The content view must contain widgetChatMore_container. initWidget runs first because
     * initData sets its adapter on the list view that initWidget looks up.
     */
    public FaceAndMoreWidget(Activity context, View contentView) {
        mContext = context;
        vContentView = contentView;
        initWidget();
        initData();
    }

    /**
     * Every view is looked up inside the container. The container, the quick-reply button, the
     * quick-reply list area and the collection button all start hidden until the host shows them.
     */
    private void initWidget() {
        vContainer = vContentView.findViewById(R.id.widgetChatMore_container);
        vContainer.setVisibility(View.GONE);

        vFaceContainer = vContainer.findViewById(R.id.widgetChatMore_faceContainer);
        vMoreContainer = vContainer.findViewById(R.id.widgetChatMore_moreContainer);

        vContainer.findViewById(R.id.widgetChatMore_selectImgByGallery).setOnClickListener(this);
        vContainer.findViewById(R.id.widgetChatMore_selectImgByCamera).setOnClickListener(this);

        vQuickReplyBtn = vContainer.findViewById(R.id.widgetChatMore_quickReply);
        vQuickReplyBtn.setVisibility(View.GONE);
        vQuickReplyContainer = vContainer.findViewById(R.id.widgetChatMore_quickReplyContainer);
        vQuickReplyContainer.setVisibility(View.GONE);
        vQuickReplyList = (ListView) vContainer.findViewById(R.id.widgetChatMore_quickReplyList);
        vContainer.findViewById(R.id.widgetChatMore_addQuickReply).setOnClickListener(this);
        vQuickReplyBtn.setOnClickListener(this);
        vQuickReplyList.setOnItemClickListener(this);
        vQuickReplyList.setOnItemLongClickListener(this);
        // A single add dialog is reused for new replies; editing an existing reply builds its own
        // dialog in onItemLongClick.
        vAddQuickReplyDialog = new AddQuickReplyDialog(mContext);


        vCollectionBtn = vContainer.findViewById(R.id.widgetChatMore_collection);
        vCollectionBtn.setVisibility(View.GONE);
        vCollectionBtn.setOnClickListener(this);
        // The dialog is built once, so its fields keep their values across openings until they are
        // overwritten.
        vCollectionDialog = new CollectionDialog(mContext);
    }

    /**
     * Loads the stored quick replies once at construction; later changes reach the list only
     * through the adapter calls in the dialogs and the delete action.
     */
    private void initData() {
        mQuickReplyEntities = QuickReplyDao.loadAll();
        mQuickReplyAdapter = new QuickReplyAdapter(mContext, mQuickReplyEntities);
        vQuickReplyList.setAdapter(mQuickReplyAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.widgetChatMore_selectImgByGallery:
                if (mContext instanceof Activity) {
                    // The selector returns its result to the host activity under
                    // REQUEST_SELECT_MULTI_IMAGE_BY_GALLERY, with at most MAX_SELECT_NUM paths.
                    MultiImageSelector.create(mContext)
                            .multi() // 多选模式
                            .showCamera(true) // 是否显示相机
                            .count(MAX_SELECT_NUM) // 最大选择图片数量
                            .start(mContext, REQUEST_SELECT_MULTI_IMAGE_BY_GALLERY);
                }

                break;
            case R.id.widgetChatMore_selectImgByCamera:
                // 调用手机摄像头
                if (FileUtils.isExternalStorageAvailable()) {
                    // A fixed file name is used, so each capture replaces the previous temporary
                    // photo; deleting it first leaves an empty file for the camera to fill.
                    mTakePhotoFile = new File(StorageUtil.getExternalFilesDir(mContext), "cameraTemp.jpg");
                    mTakePhotoFile.delete();
                    if (!mTakePhotoFile.exists()) {
                        try {
                            mTakePhotoFile.createNewFile();
                        } catch (IOException e) {
                            LogUtils.printStackTrace(e);
                            ToastUtils.showStringToast(mContext, mContext.getString(R.string.capture_error));
                        }

                    }
                    Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera app write the full-size image into
                    // mTakePhotoFile instead of returning a thumbnail in the intent.
                    takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakePhotoFile));
                    mContext.startActivityForResult(takePicIntent, REQUEST_SELECT_IMAGE_BY_CAMERA);
                } else {
                    ToastUtils.showStringToast(mContext, mContext.getString(R.string.capture_sd));
                }
                File savePath = new File(StorageUtil.getExternalFilesDir(mContext));
                if (!savePath.exists()) {
                    savePath.mkdirs();
                }
                break;
            case R.id.widgetChatMore_collection:
                // The dialog is shown before the request starts, because show() registers it on
                // the EventBus and only then can it receive the collection-info event that fills
                // its fields.
                vCollectionDialog.show();
                new CollectionInfoNet(mToUserId).execute(true);
                break;
            case R.id.widgetChatMore_quickReply:
                // The quick-reply list and the more area share the container, so the list takes
                // the more area's place until showMorePanel hides it again.
                vQuickReplyContainer.setVisibility(View.VISIBLE);
                vMoreContainer.setVisibility(View.GONE);
                break;
            case R.id.widgetChatMore_addQuickReply:
                vAddQuickReplyDialog.show();
                break;
        }
    }

    // 显示表情面板
    public void showFacePanel() {
        // Showing the face area hides the more area but leaves the quick-reply container's
        // visibility unchanged.
        isPanelShowing = true;
        vContainer.setVisibility(View.VISIBLE);
        vFaceContainer.setVisibility(View.VISIBLE);
        vMoreContainer.setVisibility(View.GONE);
    }

    // 显示更多面板
    public void showMorePanel() {
        isPanelShowing = true;
        vContainer.setVisibility(View.VISIBLE);
        vFaceContainer.setVisibility(View.GONE);
        vMoreContainer.setVisibility(View.VISIBLE);
        // Hiding the quick-reply container means that reopening the more panel always returns to
        // its buttons rather than the reply list.
        vQuickReplyContainer.setVisibility(View.GONE);
    }

    // 隐藏
    public void hidePanel() {
        // Only the outer container is hidden, so the inner face, more and quick-reply visibilities
        // are kept until the next show call.
        isPanelShowing = false;
        vContainer.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, a tap on a quick reply does nothing.
        if (mOnQuickReplyClickListener == null) {
            return;
        }
        mOnQuickReplyClickListener.onQuickReplyClick(mQuickReplyAdapter.getItem(position).content);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Opens a dialog titled with the edit string that shows the reply text and offers edit,
        // delete and cancel.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.edit)
                .setMessage(mQuickReplyAdapter.getItem(position).content)
                .setNegativeButton(R.string.edit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The edit dialog is separate from vAddQuickReplyDialog, so the entity it
                        // is bound to never carries over into the plain add flow.
                        AddQuickReplyDialog mEditDialog = new AddQuickReplyDialog(mContext);
                        mEditDialog.setQuickReplyEntity(mQuickReplyAdapter.getItem(position));
                        mEditDialog.show();
                    }
                })
                .setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entry is removed from storage first and then from the adapter, which
                        // refreshes the list without reloading everything from the DAO.
                        QuickReplyDao.remove(mQuickReplyAdapter
                                .getItem(position));
                        mQuickReplyAdapter.remove(mQuickReplyAdapter.getItem(position));
                        ToastUtils.showStringToast(mContext, R.string.j_delete_success);
                    }
                })
                .setPositiveButton(android.R.string.cancel, null)
                .show();
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    /**
     * Must be called by the host activity from its own onActivityResult. Request codes other than
     * the two picker codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SELECT_MULTI_IMAGE_BY_GALLERY:
                // A gallery result is accepted whenever data is present, without checking
                // resultCode.
                if (data != null) {
                    ArrayList<String> paths = data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);
                    if (mOnImageSelectedListener != null) {
                        mOnImageSelectedListener.onImageSelected(paths);
                    }
                }
                break;
            case REQUEST_SELECT_IMAGE_BY_CAMERA:
                // Cancelling the camera leaves the temporary file unused, and no listener call is
                // made.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                // The camera result is wrapped in a one-element list so that both pickers report
                // through the same onImageSelected signature.
                ArrayList<String> path = new ArrayList<>();
                path.add(mTakePhotoFile.getPath());
                if (mOnImageSelectedListener != null) {
                    mOnImageSelectedListener.onImageSelected(path);
                }
                break;
        }
    }

    /**
     * The user id is stored even when the button is hidden, and it replaces any earlier value.
     */
    public void setIsShowCollectionButton(boolean isShow, String toUserId) {
        if (isShow) {
            vCollectionBtn.setVisibility(View.VISIBLE);
        } else {
            vCollectionBtn.setVisibility(View.GONE);
        }
        mToUserId = toUserId;
    }

    public void setIsShowQuickReplayButton(boolean isShow) {
        if (isShow) {
            vQuickReplyBtn.setVisibility(View.VISIBLE);
        } else {
            vQuickReplyBtn.setVisibility(View.GONE);
        }
    }


    public boolean isPanelShowing() {
        return isPanelShowing;
    }


    public void setOnImageSelectedListener(OnImageSelectedListener onImageSelectedListener) {
        mOnImageSelectedListener = onImageSelectedListener;
    }

    public void setOnQuickReplyClickListener(OnQuickReplyClickListener onQuickReplyClickListener) {
        mOnQuickReplyClickListener = onQuickReplyClickListener;
    }

    public void setOnCollectionListener(OnCollectionListener onCollectionListener) {
        mOnCollectionListener = onCollectionListener;
    }

    public interface OnImageSelectedListener {
        void onImageSelected(ArrayList<String> paths);
    }

    public interface OnQuickReplyClickListener {
        void onQuickReplyClick(String content);
    }


    public class AddQuickReplyDialog extends Dialog implements
            View.OnClickListener {

        /**
         * A non-null entity puts the dialog in edit mode; onClick clears it after saving so the
         * dialog goes back to adding.
         */
        private QuickReplyEntity mEntity;
        private Context mContext;
        private View view;
        private EditText vContent;

        /**
         * Builds a centered, untitled dialog with a fade-scale animation. The empty BitmapDrawable
         * takes the place of the default window background, so only the inflated layout is drawn.
         */
        public AddQuickReplyDialog(Context context) {
            super(context);
            mContext = context;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.j_fade_scale_dialog_style);
            window.setBackgroundDrawable(new BitmapDrawable());
            view = getLayoutInflater().inflate(R.layout.dialog_add_quick_reply, null);
            setContentView(view, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));

            vContent = (EditText) view.findViewById(R.id.quickInputDialog_content);
            view.findViewById(R.id.quickInputDialog_submit).setOnClickListener(this);
        }

        /**
         * Fills the input with the entity's current text so the user edits it in place.
         */
        public void setQuickReplyEntity(QuickReplyEntity entity) {
            this.mEntity = entity;
            vContent.setText(entity.content);
        }

        /**
         * Edit mode saves the trimmed text even when it is empty, while add mode inserts only
         * non-empty text. In both cases the adapter is cleared and reloaded from QuickReplyDao so
         * the list matches storage.
         */
        @Override
        public void onClick(View v) {
            dismiss();
            String content = vContent.getText().toString().trim();
            if (mEntity != null) {
                mEntity.content = content;
                QuickReplyDao.changeEntity(mEntity);
                mQuickReplyAdapter.clear();
                mQuickReplyAdapter.addAll(QuickReplyDao.loadAll());
                mEntity = null;
            } else if (!content.isEmpty()) {
                QuickReplyEntity entity = new QuickReplyEntity();
                entity.content = content;
                QuickReplyDao.insert(entity);
                mQuickReplyAdapter.clear();
                mQuickReplyAdapter.addAll(QuickReplyDao.loadAll());
            }
            // Clears the input so the next opening of this reused dialog starts blank.
            vContent.setText("");
        }
    }


    /**
     * This array runs parallel to INSURACNE_COMPANY; index i in one belongs with index i in the
     * other, and both hold ten entries.
     */
    public static final String[] INSURACNE_COMPANY_CODE = new String[]{
            "0001",
            "0002",
            "0003",
            "0004",
            "0005",
            "0006",
            "0007",
            "0008",
            "0009",
            "0010"
    };
    /**
     * The display names are shown in the company picker, and the item at the chosen index is also
     * written into the submitted JSON.
     */
    public static final String[] INSURACNE_COMPANY = new String[]{
            "中国人民保险",
            "中国平安保险",
            "太平洋保险",
            "安盛天平财产保险",
            "阳光保险",
            "中华联合财产保险",
            "亚太财产保险",
            "利宝保险",
            "安城财险",
            "天安保险",
    };

    /**
     * An inner, non-static class, so it reads mOnCollectionListener from the widget at submit
     * time. mSelectedClassEntities holds the classes that will be sent, and mCompanyCode stays
     * empty until a company is chosen or loaded.
     */
    public class CollectionDialog extends Dialog implements View.OnClickListener {
        private Context mContext;
        TextView vPlatePrefix;
        TextView vCompany;
        EditText vPlateNum;
        TextView vClass;
        ArrayList<InsuranceClassEntity> mClassEntities;
        ArrayList<InsuranceClassEntity> mSelectedClassEntities;
        String mCompanyCode;
        EditText vNote;
        EditMoneyText vMoney;

        /**
         * Uses the same window setup as AddQuickReplyDialog; all views are looked up once in
         * initDialog.
         */
        public CollectionDialog(@NonNull Context context) {
            super(context);
            mContext = context;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.j_fade_scale_dialog_style);
            window.setBackgroundDrawable(new BitmapDrawable());
            View view = getLayoutInflater().inflate(R.layout.dialog_collection, null);
            setContentView(view, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            initDialog(view);
        }

        private void initDialog(View view) {
            vPlatePrefix = (TextView) view.findViewById(R.id.collectionDialog_prefix);
            vPlateNum = (EditText) view.findViewById(R.id.collectionDialog_number);
            vCompany = (TextView) view.findViewById(R.id.collectionDialog_company);
            vClass = (TextView) view.findViewById(R.id.collectionDialog_class);
            vMoney = (EditMoneyText) view.findViewById(R.id.collectionDialog_money);
            vNote = (EditText) view.findViewById(R.id.collectionDialog_note);

            vPlatePrefix.setOnClickListener(this);
            vCompany.setOnClickListener(this);
            vClass.setOnClickListener(this);
            view.findViewById(R.id.collectionDialog_submit).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.collectionDialog_prefix:
                    // The prefix choices come from
                    // AddPlateNumberActivity.PLATE_NUMBER_PREFIX_ARRAY, and the chosen entry
                    // becomes the first part of the plate.
                    new AlertDialog.Builder(mContext).setAdapter(new ArrayAdapter<String>(mContext,
                            R.layout.item_plate_number, AddPlateNumberActivity.PLATE_NUMBER_PREFIX_ARRAY),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    vPlatePrefix.setText(AddPlateNumberActivity.PLATE_NUMBER_PREFIX_ARRAY[which]);
                                }
                            }).show();
                    break;
                case R.id.collectionDialog_company:
                    new AlertDialog.Builder(mContext)
                            .setTitle("请选择保险公司")
                            .setItems(INSURACNE_COMPANY, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The name and the code are set from the same index, which
                                    // keeps the label and mCompanyCode paired.
                                    dialog.dismiss();
                                    vCompany.setText(INSURACNE_COMPANY[which]);
                                    mCompanyCode = INSURACNE_COMPANY_CODE[which];
                                }
                            }).show();
                    break;
                case R.id.collectionDialog_class:
                    // The current selection is passed as Gson JSON under "json" only when it is
                    // non-empty. The updated list comes back through onSelectInsuranceFinished,
                    // not as an activity result.
                    Intent intent = new Intent(mContext, SelectInsuranceActivity.class);
                    if (mSelectedClassEntities != null && mSelectedClassEntities.size() > 0) {
                        intent.putExtra("json", new Gson().toJson(mSelectedClassEntities));
                    }
                    mContext.startActivity(intent);
                    break;
                case R.id.collectionDialog_submit:
                    // The plate is the prefix plus the trimmed number, upper-cased. With number
                    // "a12345" it becomes the prefix followed by "A12345", which passes the
                    // pattern: one CJK character, one letter A-Z, then five characters from A-Z,
                    // 0-9 or underscore. "a1234" has too few characters and fails.
                    String plateNum = vPlatePrefix.getText().toString() + vPlateNum.getText().toString().trim();
                    plateNum = plateNum.toUpperCase();
                    if (vPlateNum.getText().toString().trim().isEmpty()) {
                        ToastUtils.showStringToast(mContext, R.string.collectionDialog_needPlate);
                    } else if (!plateNum.matches("^[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}$")) {
                        ToastUtils.showStringToast(mContext, R.string.collectionDialog_plateFail);
                    } else if (TextUtils.isEmpty(mCompanyCode)) {
                        ToastUtils.showStringToast(mContext, "请选择保险公司");
                    } else if (vMoney.getText().toString().trim().isEmpty()
                            || Float.valueOf(vMoney.getText().toString().trim()) == 0) {
                        ToastUtils.showStringToast(mContext, "请输入合计金额");
                    } else {
                        // Builds an insurer object with insuranceno and insurancename, plus an
                        // array of typeno, typename and je objects for the selected classes. The
                        // array stays empty when no class was chosen.
                        JSONObject insuranceCompany = new JSONObject();
                        JSONArray insuranceClass = new JSONArray();
                        try {
                            insuranceCompany.put("insuranceno", mCompanyCode);
                            insuranceCompany.put("insurancename", vCompany.getText().toString());
                            if (mSelectedClassEntities != null) {
                                for (InsuranceClassEntity entity : mSelectedClassEntities) {
                                    JSONObject object = new JSONObject();
                                    object.put("typeno", entity.getId());
                                    object.put("typename", entity.getName());
                                    object.put("je", entity.getMoney());
                                    insuranceClass.put(object);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogUtils.i("-->", insuranceCompany.toString());
                        LogUtils.i("-->", insuranceClass.toString());
                        if (mOnCollectionListener != null){
                            mOnCollectionListener.onCollectionCallback(plateNum,
                                    vMoney.getText().toString().trim(),
                                    vNote.getText().toString().trim(),
                                    insuranceCompany,insuranceClass);
                        }
                        // Dismissing after a valid submit also unregisters the dialog from the
                        // EventBus.
                        this.dismiss();
                    }
                    break;
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCollectionInfoCallback(BaseEvent baseEvent) {
            // Only event id 7013 fills the form, from a JSON message whose insurance field is
            // itself a JSON string.
            if (7013 == baseEvent.getEventId()) {
                String json = baseEvent.getMsg();
                try {
                    JSONObject object = new JSONObject(json);
                    String plate = object.optString("plateno");
                    if (!TextUtils.isEmpty(plate)) {
                        // The first character of the plate goes to the prefix and the rest to the
                        // number, which reverses the concatenation done on submit.
                        vPlatePrefix.setText(plate.subSequence(0, 1));
                        vPlateNum.setText(plate.subSequence(1, plate.length()));
                    }

                    String insurance = object.optString("insurance");
                    // If insurance is missing or is not JSON, the exception skips the company,
                    // classes and note, but the plate already set stays.
                    JSONObject companyObject = new JSONObject(insurance);

                    mCompanyCode = companyObject.optString("insuranceno");
                    vCompany.setText(companyObject.optString("insurancename"));

                    String insuranceTypes = object.optString("insurance_types");
                    ArrayList<InsuranceClassEntity> entities = InsuranceClassEntity.fromJson(insuranceTypes);
                    // An empty or null class list leaves the earlier selection and its label
                    // unchanged.
                    if (entities != null && entities.size() != 0) {
                        mSelectedClassEntities = entities;
                        vClass.setText("共选择了" + mSelectedClassEntities.size() + "种保险");
                    }
                    vNote.setText(object.optString("note"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (7014 == baseEvent.getEventId()) {

            }


        }

        /**
         * Called on the main thread for lists posted on the EventBus, but only while the dialog is
         * registered, that is while it is showing.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onSelectInsuranceFinished(ArrayList<InsuranceClassEntity> entities) {
            mClassEntities = entities;
            float totalMoney = 0;
            mSelectedClassEntities = new ArrayList<>();
            // Keeps only entries that are checked and have a positive amount. For example, from
            // checked 100, checked 0 and unchecked 50, one entry is kept and the label shows a
            // count of one.
            for (InsuranceClassEntity entity : entities) {
                if (entity.isChecked() && entity.getMoney() > 0) {
                    mSelectedClassEntities.add(entity);
                    totalMoney+= entity.getMoney();
                }
            }
            if (mSelectedClassEntities.size() > 0) {
                vClass.setText("共选择了" + mSelectedClassEntities.size() + "种保险");
            } else {
                // With nothing kept, the label goes back to its prompt and the amount field is
                // cleared.
                vClass.setText("请选择险种");
                vMoney.setText("");
            }
        }


        @Override
        public void show() {
            // Registration is tied to visibility, so the subscriber methods above only receive
            // events while the dialog is on screen.
            super.show();
            EventBus.getDefault().register(this);
        }

        @Override
        public void dismiss() {
            super.dismiss();
            // The unregister call is paired with the register in show() to keep registration
            // balanced across repeated openings.
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Receives the upper-cased plate, the trimmed amount text, the note, the insurer object and
     * the class array.
     */
    public interface OnCollectionListener {
        void onCollectionCallback(String plateNum, String money, String note, JSONObject insuranceCompany,JSONArray insuranceClass);
    }
}
