/*
 * Searches cloud-drive files within one category, showing past keywords before a query and loading
 * further result pages as the list nears its end. A keyword typed and submitted, or a saved
 * keyword tapped, goes through startSearch, which saves the record and asks the view model to
 * search. LiveData observers then fill the record list, the result list and the hit-count label.
 * Checking an item switches the header into an edit state and shows a bottom action bar from
 * CloudOptPresenter, whose callbacks delete or rename the selected files. The isCheck flags on the
 * adapter's FileData items hold the selection, and finished deletes and renames are posted on
 * EventBus as FileSearchOpEvent.
 */
package com.selsarix.miitee.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsarix.miitee.R;
import com.selsarix.miitee.base.mvvm.BaseViewModelActivity;
import com.selsarix.miitee.base.mvvm.view.LoadStateViewProvide;
import com.selsarix.miitee.cloud.ICloudManager;
import com.selsarix.miitee.cloud.ListUtil;
import com.selsarix.miitee.data.cloud.FileCategory;
import com.selsarix.miitee.data.cloud.FileData;
import com.selsarix.miitee.dialog.RenameDialog;
import com.selsarix.miitee.doc.DocLinearLayoutManager;
import com.selsarix.miitee.doc.act.DocPreviewActivity;
import com.selsarix.miitee.homepage.cloud.CloudOptPresenter;
import com.selsarix.miitee.meeting.start.JoinMeetingActivity;
import com.selsarix.miitee.search.adapter.BaseSearchAdapter;
import com.selsarix.miitee.search.adapter.SearchRecordAdapter;
import com.selsarix.miitee.search.adapter.SearchResultAdapter;
import com.selsarix.miitee.util.DimensUtils;
import com.selsarix.miitee.util.ToastUtils;
import com.selsarix.mitee.http.utils.MiteeUIThread;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 云盘文件搜索
 */
public class FileSearchActivity extends BaseViewModelActivity<FileSearchViewModel> {

    private static final String TAG = "SmartSearch";
    /**
     * Paging threshold: when the result list stops scrolling with its last visible position within
     * this many items of the end, the next page is requested.
     */
    public static final int START_PREVIEW_LOAD_PAGE_SIZE = 5;
    /**
     * Process-wide static list, reset on each result click to hold the item just clicked.
     */
    public static final List<FileData> sSearchDataList = new ArrayList<>();
    private EditText mEditText; // 搜索内容
    /**
     * Keyword of the current search; paging and the hit-count label read it, so it stays set until
     * the next search replaces it.
     */
    private String mKeyword; // 关键词
    private ImageView mClearKeywordIV; // 清除关键词按钮
    private ImageView mClearRecordIV; // 清除搜索记录按钮
    private TextView mCancelTV; // 取消按钮
    private TextView mSearchContentTv; // 搜索结果内容
    private RecyclerView mRecordRV; // 搜索记录
    private RecyclerView mResultRV; // 搜索结果
    private View mSearchEmptyImg;
    /**
     * Category passed in by start(); every record and search call to the view model is scoped by
     * it.
     */
    private String mFileCategoryName;
    private SearchRecordAdapter mRecordAdapter;
    private SearchResultAdapter mResultAdapter;

    /**
     * Opens the search screen for one category; the extra key must match the one read in onCreate.
     */
    public static void start(Context context, String categoryName) {
        Intent intent = new Intent(context, FileSearchActivity.class);
        intent.putExtra("category_name", categoryName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_search);
        // Without an intent the category stays null, and that null is what the view-model calls
        // receive.
        if (getIntent() != null) {
            mFileCategoryName = getIntent().getStringExtra("category_name");
        }

        // initView needs the content view set first, because it looks up every view by id.
        initView();
    }


    @Override
    protected void onResume() {
        // 当前app进入并渲染页面时调用该方法
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        mEditText = findViewById(R.id.file_search_et);

        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            final CharSequence keyword = mEditText.getText().toString();

            // Only the IME search action is handled: non-empty text starts a search, empty text
            // shows a toast. Both return true to consume the action; any other action returns
            // false so default handling runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(keyword)) {
                startSearch(keyword.toString());
                return true;
            } else if (actionId == EditorInfo.IME_ACTION_SEARCH && TextUtils.isEmpty(keyword)) {
                ToastUtils.getInstance().showGlobalLong(getString(R.string.miitee_input_search_content));
                return true;
            }

            return false;
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the field has text; INVISIBLE keeps its space
                // in the layout.
                if (s.length() == 0) {
                    mClearKeywordIV.setVisibility(View.INVISIBLE);
                } else {
                    mClearKeywordIV.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEditText.requestFocus();
        mSearchEmptyImg = findViewById(R.id.search_result_empty);
        mSearchContentTv = findViewById(R.id.file_search_content_tv);
        mEditLayout = findViewById(R.id.file_search_edit_top_layout);
        mSelectAllView = findViewById(R.id.select_all);
        mSelectNumView = findViewById(R.id.select_num);
        TextView mCancelSelect = findViewById(R.id.cancel);
        // Leaving edit mode restores the search bar, slides the bottom bar away, resets the
        // select-all flag and unchecks every item, so the next select-all starts from unchecked.
        mCancelSelect.setOnClickListener(view -> {
            updateToolbarState(false);
            bottomOpt.hideBottomViewAnim();
            isAllItemChecked = false;
            resetData();
        });
        // The flag is flipped before onSelectAllClick, which applies its new value to every real
        // item.
        mSelectAllView.setOnClickListener(view -> {
            isAllItemChecked = !isAllItemChecked;
            onSelectAllClick();
        });
        mClearKeywordIV = findViewById(R.id.file_search_clear_iv);
        mClearKeywordIV.setOnClickListener(view -> clearSearch());

        mCancelTV = findViewById(R.id.file_search_cancel_tv);
        mCancelTV.setOnClickListener(view -> finish());

        mClearRecordIV = findViewById(R.id.file_search_clear_record_iv);
        // Clears every saved keyword for this category; the record observer hides this button once
        // the list it receives is null or empty.
        mClearRecordIV.setOnClickListener(view -> viewModel.clearSearchRecord(mFileCategoryName));
        mRecordRV = findViewById(R.id.file_search_record_recyclerview);
        mRecordRV.setLayoutManager(new DocLinearLayoutManager(this));
        mRecordRV.setItemAnimator(null);
        mRecordRV.setHasFixedSize(true);
        mRecordAdapter = new SearchRecordAdapter();
        mRecordRV.setAdapter(mRecordAdapter);

        // Past keywords for this category; a null or empty list hides the clear-all button and
        // empties the adapter.
        viewModel.getSearchRecord(mFileCategoryName).observe(this, list -> {
            if (list == null || list.isEmpty()) {
                mClearRecordIV.setVisibility(View.GONE);
                mRecordAdapter.clearData();
            } else {
                mClearRecordIV.setVisibility(View.VISIBLE);
                mRecordAdapter.setData(list);
            }
        });

        mRecordAdapter.setItemEventCallback(new BaseSearchAdapter.onItemEventCallback<String>() {

            @Override
            public void onItemClick(String record, int position) {
                // Tapping a saved keyword searches it again, which also adds it as a record again
                // through startSearch.
                startSearch(record);
            }

            @Override
            public void onDelete(String record) {
                viewModel.deleteSearchRecord(mFileCategoryName, record);
            }

        });

        mResultRV = findViewById(R.id.file_search_result_recyclerview);
        mResultRV.setLayoutManager(new DocLinearLayoutManager(this));
        mResultRV.setItemAnimator(null);
        mResultAdapter = new SearchResultAdapter();
        mResultAdapter.setHasStableIds(true);
        mResultRV.setAdapter(mResultAdapter);

        // The view model's query state decides how each emitted page is applied: 1 appends to the
        // current data, 0 replaces it, and any other value leaves the list untouched. After
        // appending, the empty check uses the adapter's whole list, not just the new page.
        viewModel.getSearchResult().observe(this, list -> {
            // 是否是新的一次查询
            int queryState = viewModel.getQueryState();

            if (queryState == 1) {
                // onNext
                mResultAdapter.onNext(list);
                showResult(ListUtil.isEmpty(mResultAdapter.getData()));
            } else if (queryState == 0) {
                // init
                mResultAdapter.setData(list);
                showResult(ListUtil.isEmpty(list));
            }

        });

        mResultAdapter.setItemEventCallback(new BaseSearchAdapter.onItemEventCallback<FileData>() {
            @Override
            public void onItemClick(FileData fileData, int position) {
                // The shared static list is reset before the null check, so a null click leaves it
                // holding null.
                sSearchDataList.clear();
                sSearchDataList.add(fileData);

                if (fileData == null) {
                    return;
                }

                // In edit mode a tap toggles the item's check instead of opening it.
                if (mIsToolbarInEditState) {
                    refreshCheckStatus(fileData, position); // 更新勾选状态
                    return;
                }

                // Only documents open a preview; other categories do nothing on tap.
                switch (fileData.getFileCategory()) {
                    case DOC:
                        DocPreviewActivity.Companion.start(FileSearchActivity.this, fileData, "search", null); // 跳转文档预览页面
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDelete(FileData fileData) {

            }

            @Override
            public void onItemChecked(FileData fileData, int position) {
                refreshCheckStatus(fileData, position);
            }
        });

        mResultRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging is checked only once scrolling stops, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int lastVisibleItem;

                    if (layoutManager instanceof GridLayoutManager) {
                        lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else {
                        return;
                    }

                    // Example: with 20 items loaded, a last visible position of 16 exceeds 20 - 5
                    // = 15 and requests the next page with the same category and keyword; position
                    // 15 does not.
                    if (lastVisibleItem > layoutManager.getItemCount() - START_PREVIEW_LOAD_PAGE_SIZE
                            && mResultAdapter != null) {
                        viewModel.onNext(mFileCategoryName, mKeyword);
                    }
                }

            }
        });

        // The total hit count updates the tip only after a keyword has been searched.
        viewModel.getCount().observe(this, integer -> {
            if (!TextUtils.isEmpty(mKeyword)) {
                mSearchContentTv.setText(getString(R.string.search_result_tip, mKeyword, integer));
            }
        });

        initBottomView();
    }

    /**
     * Deletes every checked item except UNKNOWN placeholders; nothing happens if none are checked.
     * On success all view updates are posted to the UI thread.
     */
    private void deleteSelectedDoc() {
        List<FileData> optList = getSelectedData();

        if (ListUtil.isEmpty(optList)) {
            return;
        }

        viewModel.delFiles(optList, new SimpleFileOperateImpl<String>(getString(R.string.miitee_delete_success)) {
            @Override
            public void onSuccess(String result, Uri uri) {
                super.onSuccess(result, uri);
                MiteeUIThread.execute(() -> {
                    // update搜索结果ui
                    int count = viewModel.getCount().getValue() == null ? 0 : viewModel.getCount().getValue();
                    int newCount = count - optList.size();
                    if (!TextUtils.isEmpty(mKeyword) && newCount >= 0) {
                        mSearchContentTv.setText(getString(R.string.search_result_tip, mKeyword, newCount));
                    }

                    // Each item is found with indexOf, so matching relies on FileData equality.
                    // Removing and notifying one at a time keeps each position in step with the
                    // list as it shrinks.
                    for (FileData item : optList) {
                        int pos = mResultAdapter.getData().indexOf(item);
                        if (pos != -1) {
                            mResultAdapter.getData().remove(pos);
                            mResultAdapter.notifyItemRemoved(pos);
                        }
                    }

                    // A lone remaining UNKNOWN item is cleared too, so the empty check below can
                    // show the empty view.
                    if (mResultAdapter.getData().size() == 1 && mResultAdapter.getData().get(0).getFileCategory() == FileCategory.UNKNOWN) {
                        // 此种情况为list为用于loadmore提示的item
                        mResultAdapter.notifyItemRemoved(0);
                        mResultAdapter.getData().clear();
                    }

                    if (mResultAdapter.getData().isEmpty()) {
                        showResult(true);
                    }
                    // The bottom bar and edit header are closed, and the deleted list is posted on
                    // EventBus as a DEL event.
                    bottomOpt.hideBottomViewAnim();
                    updateToolbarState(false);
                    EventBus.getDefault().post(new FileSearchOpEvent(optList, FileSearchOpEvent.DEL));
                });
            }
        });
    }

    private void pushToRoom() {
        List<FileData> optList = getSelectedData();

        if (optList != null && optList.size() > 1) {
            return;
        }

        FileData data = optList.get(0);

        if (data == null) {
            return;
        }

        if (TextUtils.isEmpty(data.file_key)) {
            ToastUtils.getInstance().showGlobalShort(getString(R.string.miitee_file_syning_please_await));
            return;
        }

        JoinMeetingActivity.Companion.start(FileSearchActivity.this, getString(R.string.miitee_screen_meeting), false, data);
    }

    private CloudOptPresenter bottomOpt;
    /**
     * Builds the bottom action bar; its callbacks route delete and rename to this screen and let
     * the bar read the selection and the edit state.
     */
    private void initBottomView() {
        bottomOpt = new CloudOptPresenter(findViewById(R.id.file_search_edit_bottom_layout), null, new CloudOptPresenter.ICloudOpt() {


            @Override
            public void onDeleteClick() {
                deleteSelectedDoc();
            }

            @Override
            public void onRenameDialogClick(String name) {
                renameFile(name);
            }

            @Override
            public FileData getSelectOptData() {
                // Returns the single selected item for single-item actions such as rename; when
                // more than one item is checked it returns null.
                List<FileData> optList = getSelectedData();
                // 多选情况下不返回数据
                return optList == null || optList.size() > 1 ? null : optList.get(0);
            }

            @Override
            public void onRequestUpdateToolbarState(boolean state) {
                updateToolbarState(state);
            }

            @Override
            public boolean getToolbarInEditState() {
                return mIsToolbarInEditState;
            }
        });
    }

    /**
     * Toggles one item's check and redraws that row, then recounts from the adapter's data. With
     * no checks left it leaves edit mode; otherwise the header shows the new count.
     */
    private void refreshCheckStatus(FileData data, int position) {
        // 更新勾选状态
        data.isCheck = !data.isCheck;
        mResultAdapter.notifyItemChanged(position);

        int selectedSize = getSelectedSize();

        if (selectedSize == 0) {
            // 取消勾选状态显示
            exitToolbarEditState();
        } else {
            updateToolbarSelectNum(selectedSize, mResultAdapter.getData().size() - 1);
        }
    }

    /**
     * Renames the first checked item to the given title through the view model.
     */
    private void renameFile(String title) {
        viewModel.renameFileName(getSelectedData().get(0), title, new ICloudManager.OnRequestResultListener<FileData>() {
            @Override
            public void onSuccess(FileData result, Uri uri) {
                try {
                    // On success this moves to the UI thread, unchecks the renamed item, redraws
                    // its row if indexOf finds it, and posts a RENAME event holding only that
                    // item. Exceptions thrown while scheduling are printed, not rethrown.
                    MiteeUIThread.execute(() -> {
                        result.isCheck = false;
                        int pos = mResultAdapter.getData().indexOf(result);
                        if (pos != -1) {
                            mResultAdapter.notifyItemChanged(pos);
                        }
                        List<FileData> data = new ArrayList<>();
                        data.add(result);
                        EventBus.getDefault().post(new FileSearchOpEvent(data, FileSearchOpEvent.RENAME));
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Throwable e) {
            }
        });
    }

    private RenameDialog renameDialog;
    protected void showRenameDialog() {
        if (renameDialog == null) {
            renameDialog = new RenameDialog();
        }
        renameDialog.setRenameDialogListener(new RenameDialog.RenameDialogListener() {
            @Override
            public void onBtnClick(boolean confirm, String title) {
                if (confirm) {
                    int selectedSize = getSelectedSize();
                    if (selectedSize < 1) {
                        return;
                    }
                }
            }

            @Override
            public void onRenameDialogDismiss() {
            }
        });
        renameDialog.show(getSupportFragmentManager(), "SmartBrowserRenameDialog");
    }


    private TextView mSelectAllView;
    private TextView mSelectNumView;
    private boolean isAllItemChecked;
    private View mEditLayout;
    private boolean mIsToolbarInEditState;
    /**
     * Applies isAllItemChecked to every item except UNKNOWN placeholders and counts them, e.g. 7
     * rows with one placeholder give 6. The whole range is redrawn and the header receives the
     * checked count and that total.
     */
    private void onSelectAllClick() {
        if (mResultAdapter == null || mResultAdapter.getData() == null) {
            return;
        }
        List<FileData> data = mResultAdapter.getData();
        int selectAllNums = 0;
        for (int i = 0; i < data.size(); i ++) {
            if (data.get(i).getFileCategory() != FileCategory.UNKNOWN) {
                data.get(i).isCheck = isAllItemChecked;
                selectAllNums ++;
            }
        }

        mResultAdapter.notifyItemRangeChanged(0, data.size());
        updateToolbarSelectNum(getSelectedSize(), selectAllNums);
    }

    /**
     * Unchecks every item, placeholders included, and redraws the whole list.
     */
    private void resetData() {
        if (mResultAdapter == null || mResultAdapter.getData() == null) {
            return;
        }

        List<FileData> data = mResultAdapter.getData();
        for (FileData dt : data) {
            dt.isCheck = false;
        }
        mResultAdapter.notifyItemRangeChanged(0, data.size());
    }


    /**
     * Builds a new list of checked items, skipping UNKNOWN placeholders; with no adapter or data
     * it returns an empty list, not null.
     */
    private List<FileData> getSelectedData() {
        List<FileData> selectedData = new ArrayList<>();

        if (mResultAdapter == null || mResultAdapter.getData() == null) {
            return selectedData;
        }

        List<FileData> data = mResultAdapter.getData();
        for (FileData fileData : data) {
            if (fileData.isCheck && fileData.getFileCategory() != FileCategory.UNKNOWN) {
                selectedData.add(fileData);
            }
        }

        return selectedData;
    }

    private int getSelectedSize() {
        return getSelectedData().size();
    }

    /**
     * On the first selection the edit header is hidden, so this enters edit state and shows the
     * bottom options.
     */
    protected void updateToolbarSelectNum(int selectNums, int totalNums) {
        if (mEditLayout.getVisibility() != View.VISIBLE) {
            updateToolbarState(true);
            bottomOpt.showOpt();
        }

        // The bottom actions are refreshed with the live selection count, not with selectNums.
        updateBottomView();

        if (mSelectNumView != null) {
            if (selectNums >= 0) {
                mSelectNumView.setText(getString(R.string.select_items, selectNums));
            }

            // Select-all counts as on only when the two counts match, e.g. 4 of 4, and its label
            // then offers to cancel selection.
            isAllItemChecked = selectNums == totalNums;

            mSelectAllView.setText(isAllItemChecked ? getString(R.string.miitee_cancle_all_select) : getString(R.string.miitee_all_select));
        }
    }

    private void updateBottomView() {
        int num = getSelectedSize();
        bottomOpt.updateBottomView(num);
    }

    /**
     * Restores the search bar only when in edit mode; the bottom bar is hidden either way.
     */
    protected void exitToolbarEditState() {
        if (mIsToolbarInEditState) {
            updateToolbarState(false);
        }
        bottomOpt.hideBottomViewAnim();
    }

    /**
     * Swaps the search bar (field, clear and cancel buttons) with the edit header. Item clicks and
     * the bottom bar read mIsToolbarInEditState to choose between opening and checking.
     */
    private void updateToolbarState(boolean isInEditState) {
        Log.d("AAA", "updateToolbarState = " + isInEditState);
        mIsToolbarInEditState = isInEditState;
        if (isInEditState) {
            mClearKeywordIV.setVisibility(View.GONE);
            mCancelTV.setVisibility(View.GONE);
            mEditText.setVisibility(View.GONE);
            mEditLayout.setVisibility(View.VISIBLE);
        } else {
            mEditLayout.setVisibility(View.GONE);
            mClearKeywordIV.setVisibility(View.VISIBLE);
            mCancelTV.setVisibility(View.VISIBLE);
            mEditText.setVisibility(View.VISIBLE);
        }
    }
    private AnimatorSet hideAnimSet;
    private void hideBottomViewAnim(View bottomView) {
        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(bottomView, "translationY", 0f, DimensUtils.dp2Px(this, 65f)).setDuration(300);
        if (hideAnimSet == null) {
            hideAnimSet = new AnimatorSet();
            hideAnimSet.play(hideAnim);
            hideAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bottomView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }
            });
        }
        hideAnimSet.start();
    }

    private AnimatorSet showAnimSet;

    private void showBottomViewAnim(View bottomView) {
        ObjectAnimator showAnim = ObjectAnimator.ofFloat(bottomView, "translationY", DimensUtils.dp2Px(this, 65f), 0f).setDuration(300);
        if (showAnimSet == null) {
            showAnimSet = new AnimatorSet();
            showAnimSet.play(showAnim);
            showAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    bottomView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
        }
        showAnimSet.start();

    }

    /**
     * Once results are shown, the record list and its clear button are hidden; empty chooses
     * between the result list and the empty image.
     */
    private void showResult(boolean empty) {
        mRecordRV.setVisibility(View.GONE);
        mResultRV.setVisibility(empty ? View.GONE : View.VISIBLE);
        mSearchEmptyImg.setVisibility(empty ? View.VISIBLE : View.GONE);
        mClearRecordIV.setVisibility(View.GONE);
    }

    @Override
    protected LoadStateViewProvide createLoadStateViewProvide() {
        // Supplies the base class with the load-state view from this layout.
        return (LoadStateViewProvide) findViewById(R.id.file_search_loadstateview);
    }

    /**
     * The keyword is stored first because the count label and paging read it. Old results are
     * cleared before the new query so pages from the previous keyword are not mixed in, and the
     * keyword is saved as a record before searching.
     */
    private void startSearch(String keyword) {
        mKeyword = keyword;
        hideKeyboard();
        Log.d(TAG, "search for " + keyword);
        showResult(false);
        mResultAdapter.clearData();
        viewModel.addSearchRecord(mFileCategoryName, keyword);
        viewModel.search(mFileCategoryName, keyword);
    }

    /**
     * Emptying the field also hides the clear button through the text watcher; the results stay on
     * screen.
     */
    private void clearSearch() {
        mEditText.setText("");
    }

    /**
     * Hides the soft keyboard from the focused view's window while the input method is active.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
