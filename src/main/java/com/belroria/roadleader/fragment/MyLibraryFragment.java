/*
 * Shows the user's library of books and opens a tapped book in BookFragment. onResume requests the
 * list, and the results come back as EventBus BaseEvents handled on the main thread in onCallback.
 * A tap stores the book in bookEntity and requests its URL with the tag "list". When event 10257
 * answers that tag, the stored book replaces the content of fragment_container and is handed to
 * the host RoadTrafficRidioActivity. Delete results for the tag "-1" only show a toast, plus the
 * empty view when the list is already empty.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.RecommentActivity;
import com.belroria.roadleader.activity.RoadTrafficRidioActivity;
import com.belroria.roadleader.adapter.BookAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.DictDataDao;
import com.belroria.roadleader.entity.BookEntity;
import com.belroria.roadleader.entity.BookListEntity;
import com.belroria.roadleader.net.GetBookUrlNet;
import com.belroria.roadleader.net.GetMyLibraryListNet;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyLibraryFragment extends Fragment implements View.OnClickListener {

    private Context context;
    private static final String TAG = MyLibraryFragment.class.getSimpleName();
    private ListView list;
    private LinearLayout li_add_book;
    private LinearLayout li_no_data;
    private BookAdapter bookAdapter;

    /**
     * Replaced by each 10255 event; list tap positions index into it.
     */
    private List<BookEntity> bookList;
    /**
     * The last tapped book, which the 10257 handler opens once its URL arrives.
     */
    private BookEntity bookEntity;
    /**
     * Created once and reused, with new arguments, each time a book is opened.
     */
    private BookFragment bookFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getActivity();
        // Registered in onCreate and unregistered in onDestroy, so events are handled for the
        // fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_library, container, false);
        LogUtils.d(TAG,"onCreateView");
        initView(view);
        return view;
    }

    private void initView(View view) {
        list= (ListView) view.findViewById(R.id.list);
        li_add_book= (LinearLayout) view.findViewById(R.id.li_add_book);
        li_no_data= (LinearLayout) view.findViewById(R.id.li_no_data);
        li_add_book.setOnClickListener(this);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap position indexes bookList directly, the same list the adapter was built
                // from.
                bookEntity= bookList.get(position);

                int pg=bookEntity.getCurCp();
                // Page 0 is treated as page 1: a book at 0 opens at page 1, and one at 5 stays at
                // 5.
                if(pg==0){
                    pg=1;
                }
                // The "list" tag lets the 10257 handler tell this request's reply apart from
                // others.
                new GetBookUrlNet(RoadApplication.getInstance().mUser.getUid(),bookEntity,pg,false,1,"list").execute(true);

            }
        });
    }

    private void initData() {
        // The reply arrives as event 10255 on success or 10256 on failure.
        new GetMyLibraryListNet(RoadApplication.getInstance().mUser.getUid()).execute(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.li_add_book:
                startActivity(new Intent(context,RecommentActivity.class));
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallback(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {

            case 10255:// library list loaded
                BookListEntity bookListEntity= (BookListEntity) baseEvent.getObject();
                bookList=bookListEntity.getList();
                // Restores each book's saved page from local storage; a null list is skipped here
                // and shown as empty below.
                if(bookList!=null) {
                    for(BookEntity bookEntity:bookList){
                        // Each book's page is set from the value DictDataDao stored under its id.
                        bookEntity.setCp(DictDataDao.getPG(bookEntity.getId()));
                    }
                }
                if(bookList!=null&&bookList.size()>0) {
                    li_no_data.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                    // A new adapter is built for every successful load.
                    bookAdapter = new BookAdapter(context, bookList);
                    list.setAdapter(bookAdapter);
                }else{
                    li_no_data.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                }
                break;
            case 10256:// library list failed
                li_no_data.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
                ToastUtils.showStringToast(context, baseEvent.getMsg());
            break;
            case 10257:// book url loaded
                // Only URL replies tagged "list" open a book.
                if(baseEvent.getTag().equals("list")) {
                    if (bookFragment == null) {
                        bookFragment = new BookFragment();
                    }
                    Bundle bundle = new Bundle();
                    // The book is passed under the key "data" and also saved as JSON through
                    // DictDataDao.
                    bundle.putSerializable("data", bookEntity);
                    DictDataDao.setBook(bookEntity.toJson());
                    bookFragment.setArguments(bundle);
                    FragmentTransaction trx = getActivity().getSupportFragmentManager().beginTransaction();
                    // commitAllowingStateLoss lets the replace go ahead even after the activity
                    // has saved its state.
                    trx.replace(R.id.fragment_container, bookFragment, bookFragment.getClass().getSimpleName()).commitAllowingStateLoss();
                    // Assumes the host is RoadTrafficRidioActivity; any other host throws
                    // ClassCastException.
                    RoadTrafficRidioActivity roadTrafficRidioActivity= (RoadTrafficRidioActivity) getActivity();
                    roadTrafficRidioActivity.setBookFragment(bookFragment);
                }
                break;
            case 10258:// book url failed
                ToastUtils.showStringToast(getContext(), baseEvent.getMsg());
                break;
            case 10235:// book deleted
                // Only deletions tagged "-1" are handled here.
                if(baseEvent.getTag().equals("-1")){
                    // The list is not reloaded here; the empty view shows only if the current list
                    // is already null or empty.
                    if(bookList==null||bookList.size()==0){
                        li_no_data.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);
                    }
                    ToastUtils.showStringToast(context,"删除小说成功");
                }
                break;
            case 10236:// book delete failed
                if(baseEvent.getTag().equals("-1")) {
                    ToastUtils.showStringToast(context, "删除小说失败");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The library is requested again on every resume.
        initData();
    }

}
