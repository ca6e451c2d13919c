/*
 * Runs the candy step of a purchase: it loads the companies, categories and items for the sale's
 * complex, shows them in a home list, a searchable item list and a filter sheet, and sends the
 * chosen items on to BuyDetailActivity. onActivityCreated binds the views and then calls
 * syncCandy, whose SyncUtils request answers in onResponseCombos; that answer stamps company ids,
 * sets visibility, builds the containers and adapters, opens the filter sheet, starts a ten-minute
 * countdown and shows the total. Every filter, update and checkout method walks the shared
 * companies tree and changes its Item objects in place. setData must run before the view is
 * created, because without a sale the load ends in the error view.
 */
package com.lanmerix.cine.fragments.candy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.BuyDetailActivity;
import com.lanmerix.cine.activities.CinexoCorpActivity;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.candy.category.CategoryContainer;
import com.lanmerix.cine.fragments.candy.filter.FilterAdapter;
import com.lanmerix.cine.fragments.candy.item.ItemAdapter;
import com.lanmerix.cine.fragments.candy.item.ItemContainer;
import com.lanmerix.cine.fragments.candy.news.NewsContainer;
import com.lanmerix.cine.interfaces.ISyncCombos;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.candyNew.Category;
import com.lanmerix.cine.models.candyNew.Company;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.remote.pojos.CombosResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.DBFirebaseUtil;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.MemoryBoss;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.enums.EnumEstadoWizar;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements its own adapters' callbacks, the story dialog's callbacks and the filter callbacks,
 * so every tap is handled here against the same companies tree. ISyncCombos is how SyncUtils
 * returns the combos response.
 */
public class CandyFragment extends Fragment implements ISyncCombos, CandyAdapter.onTouch, ItemAdapter.IonTouchItem, DialogHistory.IDialogHistoryCandy, FilterAdapter.IonTouchFilter, OnBackPressedListener, CandyAdapter.IonTouchCategory {

    /**
     * Passed as the event label to eventEcomerceTransaction when an item is added in the ticket
     * flow.
     */
    private static String TAG = CandyFragment.class.getSimpleName() + " ========>";

    /**
     * Event label sent just before BuyDetailActivity is started.
     */
    private final String TAG_TRANSITIONS_PAY_DETAILS = "VentaButacas a BuyDetails";
    private Context context;
    private Activity activity;
    /**
     * Sale in progress, supplied by setData. Its ticket total is added to the candy total for
     * display, and the whole object is put in the checkout bundle.
     */
    private Compra sell;
    private CandyAdapter candyAdapter;
    private ItemAdapter itemAdapter;

    private RelativeLayout rlContinue, rlContinueEmpty, rlView, rlError;
    private CustomTextViewBold tvTime, tvBuyTotal, tvError;
    private LinearLayout llTitleItems, llCandy, llItemSearch,containerFilter;
    private RecyclerView recyclerView, rvItems, rvCompany, rvCategory;
    private SwipeRefreshLayout swipeRefresh;
    private NestedScrollView nestedScrollView;
    private FloatingActionButton fbFilter;
    private ImageView ivSearch;
    /**
     * Application object, cast from getApplication(); it receives the event* calls at each step of
     * the flow.
     */
    private CinexoCorpActivity mCinexoCorpActivity;
    /**
     * The single countdown for this screen. setTimer replaces it, and onStop, back, checkout and
     * closeFragment cancel it.
     */
    private CountDownTimer mTimer;
    private MemoryBoss mMemoryBoss;
    /**
     * True while the story dialog is open; onBackPressed does nothing during that time.
     */
    private boolean historiesOpen;
    /**
     * Set only through sellOnlyCandy. It chooses between the IGoTo listener paths and the
     * VentaActivity paths, and whether checkout needs a non-empty selection.
     */
    private boolean buyOnlyCandy = false;
    /**
     * Taken from the last successful response. It decides whether the home list and filter button
     * are shown, here and in the scroll listener.
     */
    private boolean hasCompanies;

    // Adapters para filtro
    private FilterAdapter filterAdapterCompany;
    /**
     * Adapter for the category grid. onCompanyFilter and onDeleteCompanyFilter swap its contents.
     */
    private FilterAdapter filterAdapterCategory;
    /**
     * Built in setupFilter, so it stays null until the first successful response. The filter
     * button expands it, and picking a category hides it.
     */
    private BottomSheetBehavior<View> filter;
    /**
     * Company chosen in the filter sheet, or null. getListItemsFilterByCategory(null) uses it to
     * limit the items to that company.
     */
    private Company companyFilter;

    private SearchView searchView;

    // Listener Data
    private IGoTo listenerIGoTo = null;
    private IRefreshData listenerRefresh = null;
    // Formato de decimal
    private NumberFormat formatDouble = null;


    /**
     * Passed through to BuyDetailActivity unchanged, as the "complex_configuration" extra.
     */
    private ComplexConfiguration complexConfiguration;

    //Region Candy
    private ArrayList<Company> companies = new ArrayList<>();
    /**
     * Holds newsContainer followed by categoryContainer, in that order, for candyAdapter.
     */
    private ArrayList<Comparable> combineList;
    private NewsContainer newsContainer;
    private CategoryContainer categoryContainer;
    private ItemContainer itemContainer;

    /**
     * Navigation callbacks implemented by the host. onDetach sets them to null.
     */
    public interface IGoTo {
        void onGoToCategory(Compra dataSell, Category category);

        void onGoToPreference(Compra dataSell, Item item, Fragment fragment);

        void onReturnItemMovie();
    }

    /**
     * Host callback run on swipe-to-refresh, before the combos are requested again.
     */
    public interface IRefreshData {
        void onSynchronize();
    }

    public void setRefreshData(IRefreshData listenerRefresh) {
        this.listenerRefresh = listenerRefresh;
    }

    public void setListenerGoTo(IGoTo listenererIGoTo) {
        this.listenerIGoTo = listenererIGoTo;
    }

    /**
     * Switches the screen into the candy-only flow. It has no way back to the ticket flow.
     */
    public void sellOnlyCandy() {
        this.buyOnlyCandy = true;
    }

    /**
     * Must be called before onActivityCreated, because syncCandy treats a null sale as a failure.
     */
    public void setData(Compra dataSell) {
        this.sell = dataSell;
    }


    public void setComplexConfig(ComplexConfiguration configuration) {
        this.complexConfiguration = configuration;
    }

    /**
     * Drops both host listeners when the fragment leaves its activity, so the fragment keeps no
     * reference to the host.
     */
    @Override
    public void onDetach() {
        listenerIGoTo = null;
        listenerRefresh = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this.getActivity().getApplicationContext();
        // Inflates the same layout under DarkTheme or LightTheme, chosen from the stored
        // preference. cloneInContext makes the layout resolve theme attributes from the wrapped
        // context.
        return ApplicationData.getThemeDark(context) ?
                inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.DarkTheme)).inflate(R.layout.fragment_candy, container, false) :
                inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.LightTheme)).inflate(R.layout.fragment_candy, container, false);
    }

    /**
     * Binds every view and listener first and calls syncCandy last, so the response handlers
     * always find their views bound.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity().getApplicationContext();
        activity = getActivity();

        // MemoryBoss is registered for component callbacks here and unregistered in onDestroyView;
        // the two calls must stay paired.
        mMemoryBoss = new MemoryBoss();
        mMemoryBoss.setContext(context);
        context.registerComponentCallbacks(mMemoryBoss);

        mCinexoCorpActivity = (CinexoCorpActivity) getActivity().getApplication();
        mCinexoCorpActivity.eventInitCandy();

        formatDouble = new DecimalFormat("#0.00");
        nestedScrollView = getView().findViewById(R.id.nestedScrollView);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // The scroll view's single child is its content. The end is reached when the
                // content bottom is at or above height plus scrollY: a bottom of 2000 with height
                // 800 and scrollY 1200 gives 2000 ≤ 2000, so the button hides.
                View content = view.getChildAt(0);

                // Hide the filter button once the end of the content is reached, and show it again
                // when the user scrolls back up
                if (content.getBottom() <= (view.getHeight() + view.getScrollY())) {
                    fbFilter.setVisibility(View.GONE);
                } else if (hasCompanies) {
                    fbFilter.setVisibility(View.VISIBLE);
                }
            }
        });

        rlView = getView().findViewById(R.id.rlView);
        swipeRefresh = getView().findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        // The pull distance, in pixels, needed to start a refresh.
        swipeRefresh.setDistanceToTriggerSync(300);
        // Stays off until the first response or error turns it on, so no refresh can start while
        // the first load is still running.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Asks the host to synchronize, then requests the combos again; the reply goes
                // through onResponseCombos.
                listenerRefresh.onSynchronize();
                syncCandy();
            }
        });

        recyclerView = getView().findViewById(R.id.recyclerView);
        // Nested scrolling is turned off so that this list scrolls along with the enclosing
        // NestedScrollView.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);


        tvTime = getView().findViewById(R.id.tvTime);
        tvBuyTotal = getView().findViewById(R.id.tvBuyTotal);
        llTitleItems = getView().findViewById(R.id.llTitleItem);

        ivSearch = getView().findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows or hides the search row and switches the icon between close and search.
                if (llItemSearch.getVisibility() == View.GONE) {
                    llItemSearch.setVisibility(View.VISIBLE);
                    ivSearch.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_close_white));
                    searchView.clearFocus();
                } else {
                    llItemSearch.setVisibility(View.GONE);
                    ivSearch.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_search_white_24dp));
                    // Clearing the text fires onQueryTextChange with an empty string, which
                    // removes the item filter as the row hides.
                    searchView.setQuery("", false);
                    searchView.clearFocus();
                }
            }
        });

        searchView = getView().findViewById(R.id.searchView);

        // search_src_text is the SearchView's internal text field. If the lookup fails, the
        // exception is logged and the search keeps its default look.
        try {
            EditText searchTextView = searchView.findViewById(R.id.search_src_text);
            searchTextView.setHint(getResources().getString(R.string.search_hint));
            searchTextView.setHintTextColor(Color.WHITE);
            searchTextView.setTextColor(Color.WHITE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Submitting and typing both filter the item list live. Before the first response
        // itemAdapter is null and the query is ignored. Returning false keeps SearchView's default
        // handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (itemAdapter != null)
                    itemAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (itemAdapter != null)
                    itemAdapter.getFilter().filter(newText);
                return false;
            }
        });
        llItemSearch = getView().findViewById(R.id.llItemSearch);
        rvItems = getView().findViewById(R.id.rvItems);
        rvItems.setNestedScrollingEnabled(false);
        rvItems.setHasFixedSize(false);
        llCandy = getView().findViewById(R.id.llCandy);

        containerFilter = getView().findViewById(R.id.containerFilter);
        fbFilter = getView().findViewById(R.id.fbFilter);
        // CENTER keeps the icon at its own size, unscaled, in the middle of the button.
        fbFilter.setScaleType(ImageView.ScaleType.CENTER);
        fbFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the filter sheet. The sheet dims the candy list through the callback added
                // in setupFilter.
                filter.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        rvCompany = getView().findViewById(R.id.rvCompany);
        rvCategory = getView().findViewById(R.id.rvCategory);

        rlContinue = getView().findViewById(R.id.rlContinue);
        rlContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickContinue();
            }
        });

        rlContinueEmpty = getView().findViewById(R.id.rlContinueEmpty);
        rlContinueEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickContinueCandyEmpty();
            }
        });

        rlError = getView().findViewById(R.id.rlError);
        tvError = getView().findViewById(R.id.tvError);
        rvCompany = getView().findViewById(R.id.rvCompany);
        rvCategory = getView().findViewById(R.id.rvCategory);

        // Starts the first load. It runs last so that all views used by onResponseCombos or
        // setViewError are already bound.
        syncCandy();
    }

    //Region Pedidos de datos


    @Override
    public void onResponseCombos(boolean is_ok, CombosResponse companiesResponse) {

        // The spinner stops first, whatever the outcome.
        swipeRefresh.setRefreshing(false);

        // Success needs both the flag and a body. A null company list is shown as the same error,
        // and a failed call also fires eventWithoutInternetChairs.
        if (companiesResponse != null && is_ok) {
            hasCompanies = companiesResponse.hasCompanies();
            companies = companiesResponse.getListCompanies();
            if (companies != null) {
                swipeRefresh.setEnabled(true);
                // The order matters: company ids are stamped before the containers copy the tree,
                // visibility is set next, and setDataHomeAdapter then builds the adapters and the
                // filter.
                setupCompaniesIdItem();
                setupView();
                setDataHomeAdapter();
            } else {
                setViewError(getResources().getString(R.string.msg_error_venta_candy));
            }
        } else {
            mCinexoCorpActivity.eventWithoutInternetChairs();
            setViewError(getResources().getString(R.string.msg_error_venta_candy));
        }
    }
    //Endregion Pedidos de datos

    //region Filter Company Category

    private void setupFilter() {
        // BottomSheetBehavior.from throws if containerFilter's layout params hold no
        // BottomSheetBehavior. It runs after the containers exist, because it reads
        // categoryContainer.
        filter = BottomSheetBehavior.from(containerFilter);
        LinearLayoutManager HorizontalLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // The category grid uses four columns, filled top to bottom.
        GridLayoutManager grid = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        rvCompany.setLayoutManager(HorizontalLayout);
        rvCategory.setLayoutManager(grid);

        filterAdapterCompany = new FilterAdapter(categoryContainer.getListCompanies(), this);
        rvCompany.setAdapter(filterAdapterCompany);
        // Clears any fling listener set on the list.
        rvCompany.setOnFlingListener(null);

        filterAdapterCategory = new FilterAdapter(categoryContainer.getListCategory(), this);
        rvCategory.setAdapter(filterAdapterCategory);
        rvCategory.setOnFlingListener(null);


        filter.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

                // Dims the candy content to 20% while the sheet is expanded and restores it when
                // the sheet is hidden or collapsed. Dragging and settling states leave the alpha
                // as it is.
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        llCandy.setAlpha(0.2f);
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        llCandy.setAlpha(1);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

        }
        });
    }


    @Override
    public void onCompanyFilter(Company company) {
        companyFilter = company;

        if (company.getCategories() != null && !company.getCategories().isEmpty())
            filterAdapterCategory.swap(company.getCategories());
        else filterAdapterCategory.swap(getListCategoriesFilter(company));

        itemAdapter.swap(getListItemsFilterByCompany(company), companies);

    }

    @Override
    public void onCategoryFilter(Category category) {

        itemAdapter.swap(getListItemsFilterByCategory(category), companies);
        filter.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onDeleteCompanyFilter(Company company) {
        // Removing the company also clears the selected category. Because companyFilter is now
        // null, the item list goes back to every company's items.
        companyFilter = null;
        filterAdapterCategory.resetCategorySelect();
        filterAdapterCategory.swap(getListCategoriesFilter(null));
        itemAdapter.swap(getListItemsFilterByCategory(null), companies);
    }

    @Override
    public void onDeleteCategoryFilter(Category category) {
        itemAdapter.swap(getListItemsFilterByCategory(null), companies);
        filterAdapterCategory.notifyDataSetChanged();
    }

    /**
     * With a null company, or one without categories, it joins the categories of every company in
     * tree order and removes no duplicates.
     */
    public ArrayList<Category> getListCategoriesFilter(Company company) {
        ArrayList<Category> categories = new ArrayList<>();

        if (company != null && company.getCategories() != null && !company.getCategories().isEmpty())
            categories.addAll(company.getCategories());
        else {
            for (Company cmp : companies) {
                categories.addAll(cmp.getCategories());
            }
        }

        return categories;
    }

    public ArrayList<Item> getListItemsFilterByCategory(Category cat) {
        ArrayList<Item> items = new ArrayList<>();

        // With a category, its items are taken and stamped with that category's company id.
        if (cat != null) {
            for (Item i : cat.getItems()) {
                i.setCompanyId(cat.getCompanyId());
                if (cat.getId() != cat.getId() && i.getQuantitySelect() <= 0)
                    continue;
                items.add(i);

            }
        } else {
            // Without a category, the active company filter narrows the items to its categories;
            // otherwise it walks the whole tree.
            if (companyFilter != null && companyFilter.getCategories() != null) {
                for (Category ca : companyFilter.getCategories()) {
                    for (Item i : ca.getItems()) {
                        i.setCompanyId(companyFilter.getId());
                        items.add(i);
                    }
                }
            } else {
                for (Company company : companies) {
                    for (Category category : company.getCategories()) {
                        for (Item i : category.getItems()) {
                            i.setCompanyId(company.getId());
                            items.add(i);
                        }
                    }
                }
            }
        }

        // Sorts by selected quantity ascending and then reverses, so the most selected items come
        // first: quantities [0,2,1] become [0,1,2] and then [2,1,0]. The sort is stable, so the
        // reverse also flips the order of items with equal quantities.
        Collections.sort(items, new Comparator<Item>() {
            @Override
            public int compare(final Item object1, final Item object2) {
                return Integer.compare(object1.getQuantitySelect(), object2.getQuantitySelect());
            }
        });
        Collections.reverse(items);

        return items;
    }

    /**
     * Returns one company's items, or all items for null, stamped with the company id and ordered
     * by quantity the same way.
     */
    public ArrayList<Item> getListItemsFilterByCompany(Company cmp) {
        ArrayList<Item> items = new ArrayList<>();

        if (cmp != null) {
            for (Category category : cmp.getCategories()) {
                for (Item item : category.getItems()) {
                    item.setCompanyId(cmp.getId());
                    items.add(item);
                }
            }
        } else {
            for (Company company : companies) {
                for (Category category : company.getCategories()) {
                    for (Item i : category.getItems()) {
                        i.setCompanyId(company.getId());
                        items.add(i);
                    }
                }
            }
        }

        Collections.sort(items, new Comparator<Item>() {
            @Override
            public int compare(final Item object1, final Item object2) {
                return Integer.compare(object1.getQuantitySelect(), object2.getQuantitySelect());
            }
        });
        Collections.reverse(items);

        return items;
    }

    //endregion Filter Company Category

    //region Candy Methods

    @Override
    public void onCategoryClick(Category category) {
        // Forwards the tapped category to the host together with the current sale.
        listenerIGoTo.onGoToCategory(sell, category);

    }

    @Override
    public void newsClick(Item item) {
        // The flag is set before the dialog opens, so a back press during the stories does not
        // leave the screen.
        historiesOpen = true;
        DialogHistory dialogHistory = new DialogHistory(getActivity(), this);
        // The dialog gets every news item plus the one tapped, as its starting point.
        dialogHistory.setData(newsContainer.getListItems(), item);
        dialogHistory.show();
    }

    @Override
    public void closeDialog() {
        // When the dialog closes, the news order is rebuilt from the seen state and the home list
        // is redrawn.
        historiesOpen = false;
        newsContainer.sortListItems();
        candyAdapter.notifyDataSetChanged();
    }

    @Override
    public void storiesWasSeen(Item item) {
        newsContainer.storiesWasSeen(item);
    }


    @Override
    public void onItemClick(Item item) {
        // Opens the preference screen for the item through the host listener in either mode.
        listenerIGoTo.onGoToPreference(sell, item, this);
    }
    //endregion Candy Methods

    //region Candy Functions
    private void setupView() {
        // Replaces any error view with the content. The list, the filter button and the sheet are
        // shown only when companies exist.
        rlView.setVisibility(View.VISIBLE);
        rlError.setVisibility(View.GONE);
        rlContinueEmpty.setVisibility(View.GONE);

        if (hasCompanies) {
            recyclerView.setVisibility(View.VISIBLE);
            fbFilter.setVisibility(View.VISIBLE);
            containerFilter.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            fbFilter.setVisibility(View.GONE);
            containerFilter.setVisibility(View.GONE);
        }
    }

    private void setDataHomeAdapter() {

        // A new adapter and new containers are built on each successful response, so a refresh
        // replaces the old ones.
        candyAdapter = new CandyAdapter(this, this);
        recyclerView.setAdapter(candyAdapter);

        combineList = new ArrayList<>();
        newsContainer = new NewsContainer(companies);
        categoryContainer = new CategoryContainer(companies);
        itemContainer = new ItemContainer(companies);

        combineList.add(newsContainer);
        combineList.add(categoryContainer);

        candyAdapter.swapData(context, combineList);

        // The item list is built before setupFilter, so the filter callbacks find itemAdapter
        // ready.
        initRecyclerProduct(itemContainer);

        setupFilter();
        // The countdown restarts from ten minutes on every successful load or refresh.
        setTimer();
        // The total needs itemContainer, which was created just above.
        updateTotal();
    }

    private void initRecyclerProduct(ItemContainer itemContainer) {

        LinearLayoutManager verticalLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvItems.setLayoutManager(verticalLayout);
        itemAdapter = new ItemAdapter(itemContainer.getListItems(), itemContainer.getListCompanies(), this);
        rvItems.setAdapter(itemAdapter);
        rvItems.setOnFlingListener(null);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.divider);
        rvItems.addItemDecoration(itemDecoration);
    }

    /**
     * updateItem matches items by the pair of company id and item id, so these stamps must be in
     * place before any update arrives.
     */
    private void setupCompaniesIdItem() {
        for (Company company : companies) {
            for (Category category : company.getCategories()) {
                for (Item item : category.getItems()) {
                    item.setCompanyId(company.getId());
                }
            }
        }
    }


    private void setTimer() {

        // Ten minutes, 600000 ms, counted down in one-second ticks.
        long milisInFuture = 10 * (60 * 1000);

        // A refresh replaces the running timer, so the old one is stopped first.
        if (mTimer != null) mTimer.cancel();
        mTimer = new CountDownTimer(milisInFuture, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                String minute = null, second = null;
                try {

                    // Whole seconds split into zero-padded minutes and seconds: 125400 ms is 125
                    // s, so min 2 and seg 5 give "02:05".
                    long min = (millisUntilFinished / 1000) / 60; // minutos
                    if (min < 10) {
                        minute = "0" + String.valueOf(min);
                    } else {
                        minute = String.valueOf(min);
                    }
                    long seg = (millisUntilFinished / 1000) % 60; // segundos
                    if (seg < 10) {
                        second = "0" + String.valueOf(seg);
                    } else {
                        second = String.valueOf(seg);
                    }

                    if (minute != null && second != null) {

                        if (tvTime != null) {
                            tvTime.setText(String.valueOf(minute + ":" + second));
                            // During the last fifteen seconds (00:14 down to 00:00) the alert
                            // background is used. Both branches set the same text colour and
                            // alpha.
                            if ((min == 0) && (seg < 15)) {
                                tvTime.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.background_timer_alert));
                                tvTime.setTextColor(ContextCompat.getColor(context, R.color.white));
                                tvTime.setAlpha(0.7f);
                            } else {
                                tvTime.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.background_timer));
                                tvTime.setTextColor(ContextCompat.getColor(context, R.color.white));
                                tvTime.setAlpha(0.7f);
                            }
                            // Padding values are in pixels.
                            tvTime.setPadding(5, 2, 5, 2);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // When time runs out, the event fires and the screen closes by the same path the
                // back button uses.
                mCinexoCorpActivity.eventFinishTimeChairs();
                closeFragment();
            }
        }.start();
    }

    private void closeFragment() {
        // Does nothing unless the fragment is still added and visible, so a timer that finishes
        // after the fragment has left has no effect.
        if (isAdded() && getActivity() != null && isVisible()) {
            if (mTimer != null) mTimer.cancel();

            // The candy-only flow returns through the host. Otherwise VentaActivity is started
            // again with the sale's movie and function codes, and the current activity is
            // finished.
            if (buyOnlyCandy) {
                listenerIGoTo.onReturnItemMovie();
            } else {
                Intent movie = new Intent(getActivity().getApplicationContext(), VentaActivity.class);
                movie.putExtra("cod_pelicula", sell.getCodigoPelicula());
                movie.putExtra("cod_funcion", sell.getCodigoFuncion());
                getActivity().startActivity(movie);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onStop() {
        // The timer is not restarted when the fragment becomes visible again; only setTimer, run
        // from setDataHomeAdapter, starts it.
        if (mTimer != null) mTimer.cancel();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Pairs with registerComponentCallbacks in onActivityCreated.
        context.unregisterComponentCallbacks(mMemoryBoss);
        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        // Ignored while stories are open. Otherwise it fires the close event and leaves the screen
        // like a timeout.
        if (!historiesOpen) {
            if (mTimer != null) mTimer.cancel();
            mCinexoCorpActivity.eventCloseChooseCandy();
            closeFragment();
        }
    }

    /**
     * Turns on swipe-to-refresh so the load can be retried. The continue-without-candy button
     * appears only in the ticket flow.
     */
    private void setViewError(String error) {
        rlView.setVisibility(View.GONE);
        containerFilter.setVisibility(View.GONE);
        swipeRefresh.setEnabled(true);
        tvError.setText(error);
        rlError.setVisibility(View.VISIBLE);
        if (!buyOnlyCandy)
            rlContinueEmpty.setVisibility(View.VISIBLE);
    }

    //endregion Candy Functions

    public void updateItem(Item item) {

        // Copies the quantity and the selected products onto every tree item with the same company
        // id and item id. Tree items whose selected products are null are skipped.
        for (Company company : companies) {
            for (Category category : company.getCategories()) {
                for (Item i : category.getItems()) {
                    if (i != null && item != null && i.getProductsSelect() != null) {
                        if (i.getCompanyId() == item.getCompanyId() && i.getId() == item.getId()) {
                            i.setQuantitySelect(item.getQuantitySelect());
                            i.setProductsSelect(item.getProductsSelect());
                        }
                    }
                }
            }
        }
        // Redraws both lists and then recomputes the total shown.
        candyAdapter.notifyDataSetChanged();
        itemAdapter.notifyDataSetChanged();
        updateTotal();
    }

    /**
     * Batch form: each tree item is checked against every entry of items, so the work grows as
     * tree size times list size.
     */
    public void updateItem(ArrayList<Item> items) {

        for (Company company : companies) {
            for (Category category : company.getCategories()) {
                for (Item i : category.getItems()) {

                    // When several entries match the same item, the last one wins.
                    for (Item iDB : items) {
                        if (i != null && iDB != null && i.getProductsSelect() != null) {
                            if (i.getCompanyId() == iDB.getCompanyId() && i.getId() == iDB.getId()) {
                                i.setQuantitySelect(iDB.getQuantitySelect());
                                i.setProductsSelect(iDB.getProductsSelect());
                            }
                        }
                    }
                }
            }
        }

        candyAdapter.notifyDataSetChanged();
        itemAdapter.notifyDataSetChanged();
        updateTotal();
    }

    /**
     * Adds getTotalPrice of each item that has a selection and a non-zero quantity, stores that
     * sum on the sale, and shows it plus the ticket total. Ticket 500 with items 120 and 80 gives
     * candy 200 and the label "$700.00".
     */
    private void updateTotal() {
        double total = 0;
        for (Item item : itemContainer.getListItems()) {
            if (item.getProductsSelect() != null && item.getQuantitySelect() != 0) {
                total += item.getTotalPrice();
            }
        }

        sell.setTotalCandy(total);
        total = sell.getTotal() + total;
        String amount = '$' + formatDouble.format(total);
        tvBuyTotal.setText(amount);
    }

    @Override
    public void onClickAdd(Item item) {
        if (getActivity() != null) {
            if (buyOnlyCandy) {
                listenerIGoTo.onGoToPreference(sell, item, this);
            } else {
                mCinexoCorpActivity.eventEcomerceTransaction(TAG);
                ((VentaActivity) getActivity()).onGoToPreference(sell, item, this);
            }
        }
    }

    @Override
    public void onClickDelete(Item item) {
        // Clears the item in place, then sends it through updateItem so both lists and the total
        // refresh.
        updateItem(clearPreferenceItem(item));

    }

    private Item clearPreferenceItem(Item item) {
        item.setQuantitySelect(0);
        item.setProductsSelect(null);
        item.resetData();
        return item;
    }


    private void syncCandy() {
        // Needs both a sale and a network connection. Otherwise it shows the sync error and leaves
        // refresh enabled for a retry.
        if (sell != null && InternetUtils.connected(getActivity())) {
            swipeRefresh.setRefreshing(true);
            SyncUtils syncUtils = new SyncUtils(getActivity());
            // The answer comes back through onResponseCombos on this fragment.
            syncUtils.getCombos(sell.getIdComplejo(), this);
        } else {
            mCinexoCorpActivity.eventWithoutInternetChairs();
            setViewError(getResources().getString(R.string.msg_error_al_sincronizar));
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setEnabled(true);
        }
    }

    /**
     * Collects every tree item with a quantity above zero, in company and category order.
     */
    private ArrayList<Item> getProductWithQuantity() {

        ArrayList<Item> list = new ArrayList<>();

        for (Company company : companies) {
            for (Category category : company.getCategories()) {
                for (Item item : category.getItems()) {
                    if (item.getQuantitySelect() > 0) {
                        list.add(item);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Stores the selection on the sale, records the CANDY step through DBFirebaseUtil, bundles the
     * sale for BuyDetailActivity, stops the timer, fires the event, and then navigates.
     */
    private void onClickContinue() {

        sell.setListItemsCandy(getProductWithQuantity());

        DBFirebaseUtil firebaseUtil = new DBFirebaseUtil(context);
        firebaseUtil.updatePreventa(EnumEstadoWizar.CANDY.getValor(), sell);

        Intent intent = new Intent(getActivity(), BuyDetailActivity.class);

        Bundle b = new Bundle();
        b.putSerializable("buy", sell);
        b.putInt("cant_entradas", sell.cantidadTotalEntradas());
        b.putStringArrayList("cant_entradas_array", sell.getArrayCantidadTarifas());
        b.putStringArrayList("tarifas", sell.getArrayTarifas());
        b.putString("butacas_elegidas", sell.getArrayButacas());
        b.putString("total_monto_entradas", String.valueOf(sell.getTotal()));
        b.putString("id_funcion", String.valueOf(sell.getCodigoFuncion()));
        b.putString("email_comprador", sell.getEmail());
        b.putString("titulo_pagar", sell.getTituloPelicula());
        b.putString("fecha_pagar", sell.getFechaHora());
        b.putInt("cod_pelicula", sell.getCodigoPelicula());
        b.putString("complejo_id", String.valueOf(sell.getIdComplejo()));
        // The candy items travel as the list's toString text, next to the serialized sale.
        b.putString("key_items_candy", String.valueOf(sell.getListItemsCandy().toString()));
        b.putString("total_candy", String.valueOf(sell.getTotalCandy()));
        b.putStringArrayList("promociones_ARRAY", sell.getArrayPromociones());
        b.putStringArrayList("promociones", sell.getJsonPromociones());
        b.putStringArrayList("cupones", sell.getJsonCoupones());
        b.putDouble("descuento", sell.getDescuentoTotal());

        intent.putExtra("complex_configuration", complexConfiguration);
        intent.putExtras(b);

        if (mTimer != null) mTimer.cancel();

        // The event fired depends on whether any candy was chosen.
        if (sell.getListItemsCandy() != null && !sell.getListItemsCandy().isEmpty()) {
            mCinexoCorpActivity.eventBuyCandy();
        } else {
            mCinexoCorpActivity.eventNextCandy();
        }

        if (!buyOnlyCandy) {
            mCinexoCorpActivity.eventEcomerceTransaction(TAG_TRANSITIONS_PAY_DETAILS);
            startActivity(intent);
        } else {

            // The candy-only flow needs a non-zero candy total and at least one item. Only then is
            // a new preventa created and checkout opened; otherwise a snackbar asks for a
            // purchase.
            if (sell.getTotalCandy() != 0 && sell.getListItemsCandy() != null && !sell.getListItemsCandy().isEmpty()) {
                firebaseUtil.createPreventa(sell);

                mCinexoCorpActivity.eventEcomerceTransaction(TAG_TRANSITIONS_PAY_DETAILS);

                startActivity(intent);
            } else {
                CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.text_buy_candy, activity, getView(), context).showFragmentTop();
            }
        }
    }

    /**
     * Continues to checkout with no candy. The candy keys are left out of the bundle and no mode
     * check is made.
     */
    private void onClickContinueCandyEmpty() {

        // Because the list is set to null here, the check further down always fires
        // eventNextCandy.
        sell.setListItemsCandy(null);

        DBFirebaseUtil firebaseUtil = new DBFirebaseUtil(context);
        firebaseUtil.updatePreventa(EnumEstadoWizar.CANDY.getValor(), sell);

        Intent intent = new Intent(getActivity(), BuyDetailActivity.class);

        Bundle b = new Bundle();
        b.putSerializable("buy", sell);
        b.putInt("cant_entradas", sell.cantidadTotalEntradas());
        b.putStringArrayList("cant_entradas_array", sell.getArrayCantidadTarifas());
        b.putStringArrayList("tarifas", sell.getArrayTarifas());
        b.putString("butacas_elegidas", sell.getArrayButacas());
        b.putString("total_monto_entradas", String.valueOf(sell.getTotal()));
        b.putString("id_funcion", String.valueOf(sell.getCodigoFuncion()));
        b.putString("email_comprador", sell.getEmail());
        b.putString("titulo_pagar", sell.getTituloPelicula());
        b.putString("fecha_pagar", sell.getFechaHora());
        b.putInt("cod_pelicula", sell.getCodigoPelicula());
        b.putString("complejo_id", String.valueOf(sell.getIdComplejo()));
        b.putStringArrayList("promociones_ARRAY", sell.getArrayPromociones());
        b.putStringArrayList("promociones", sell.getJsonPromociones());
        b.putStringArrayList("cupones", sell.getJsonCoupones());
        b.putDouble("descuento", sell.getDescuentoTotal());


        intent.putExtra("complex_configuration", complexConfiguration);
        intent.putExtras(b);

        if (mTimer != null) mTimer.cancel();

        if (sell.getListItemsCandy() != null && !sell.getListItemsCandy().isEmpty()) {
            mCinexoCorpActivity.eventBuyCandy();
        } else {
            mCinexoCorpActivity.eventNextCandy();
        }

        // Unlike onClickContinue, this path always starts BuyDetailActivity.
        mCinexoCorpActivity.eventEcomerceTransaction(TAG_TRANSITIONS_PAY_DETAILS);

        startActivity(intent);

    }
}
