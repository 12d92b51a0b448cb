/*
 * Turns each CustomerTokenInfo into a row with a masked number, a default marker, an optional
 * brand icon and an add button on the last row, choosing what is shown from market,
 * payment-platform and config values. A tap on a row's edit area opens EditCardActivity. A long
 * press starts a contextual action mode whose delete item asks for confirmation and then runs
 * CustomerTokenClearTask. The long-click listener and the action-mode callback share actionMode
 * and selectedView, so only one row is selected at a time. After a delete, the activity's
 * onResumeContent reloads the tokens and creates a new adapter instead of changing this one.
 */
package sg.com.brabera.mcdonalds.activity.card;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppData;

import app.tasks.CustomerTokenClearTask;
import app.tasks.ProgressDialogTask;

import res.ColorIds;
import res.DimenIds;
import res.DrawableIds;
import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import java.util.List;

import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.MarketUtils.CountryDialingCode;
import sg.com.brabera.mcdonalds.util.MarketUtils.PaymentGateway;
import sg.com.brabera.mcdonalds.util.MarketUtils.PaymentGatewayCode;
import sg.com.brabera.wos.rests.v2.data.business.CustomerTokenInfo;

/**
 * ListView adapter for the saved cards list.
 *
 */
public class SavedCardsAdapter extends ArrayAdapter<CustomerTokenInfo> {
    // Private variables
    private SavedCardsActivity activity;
    /**
     * Created once per adapter and checked with isShown before showing, so repeated taps on the
     * add button don't stack it.
     */
    private Toast toast;
    /**
     * The same list given to ArrayAdapter; it may be the shortened sublist from the activity, so
     * size checks here count only the cards shown.
     */
    private List<CustomerTokenInfo> cards;
    private LayoutInflater inflater;
    private int touchSlop;
    private float cardWidth;
    /**
     * Set by the first layout pass of a row; until then, every getView call registers another
     * one-shot layout listener.
     */
    private boolean widthMeasured;
    private boolean heightMeasured;
    /**
     * Recomputed from config on every getView call.
     */
    private int paymentPlatform;
    /**
     * The long-pressed row area; its tag supplies the card to delete, and it is cleared when the
     * action mode ends.
     */
    private View selectedView;

    /**
     * Non-null while the contextual action bar is showing; further long presses are refused until
     * it ends.
     */
    protected ActionMode actionMode;

    public SavedCardsAdapter(SavedCardsActivity activity,
            List<CustomerTokenInfo> cards) {
        // Resource id 0 is passed because getView inflates its rows itself.
        super(activity, 0, cards);
        this.activity = activity;

        toast = Toast.makeText(activity,
                activity.getString(StringIds.h3), Toast.LENGTH_LONG);

        this.cards = cards;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        touchSlop = ViewConfiguration.get(this.activity).getScaledTouchSlop();
        widthMeasured = false;
        heightMeasured = false;
    }

    // Listener to open the AddCard-activity.
    View.OnClickListener addCardListener = new View.OnClickListener() {
        // Same limit rule as SavedCardsActivity.addNewCard, but the config is read directly: an
        // unset limit (null) opens the add screen with no check, while a limit of 0 shows the
        // toast.
        @Override
        public void onClick(View v) {
            // check if the max quantity of cards is set
            Integer maxQuantity = AppData.getInteger(ConfigKey.cashless_max_quantity_my_cards);

            if (maxQuantity != null) {

                System.out.println("MAXQUANTITY:" + maxQuantity.toString());

                // Grouped as (list present and below the limit) or (no list and a positive limit).
                if (cards != null && cards.size() < maxQuantity.intValue()
                        || cards == null && maxQuantity.intValue() > 0) {
                    Intent intent = new Intent(activity,
                            AddNewCardActivity.class);
                    activity.startActivity(intent);
                } else {

                    if (!toast.getView().isShown())
                        toast.show();

                }

            } else {
                Intent intent = new Intent(activity,
                        AddNewCardActivity.class);
                activity.startActivity(intent);
            }
        }
    };

    // Listener to open the edit-activity.
    View.OnClickListener editCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The card comes from the tag set in getView, which is assigned only when the external
            // platform setting exists, the same condition under which this listener is attached.
            CustomerTokenInfo card = (CustomerTokenInfo) v.getTag();
            Intent intent = new Intent(activity, EditCardActivity.class);
            // Each field the edit screen needs travels as an extra under these string keys.
            intent.putExtra("PLATFORM_ID", card.getPlatformId());
            intent.putExtra("CUSTOMER_TOKEN", card.getCustomerToken());
            intent.putExtra("MASKED_PAN", card.getMaskedPan());
            intent.putExtra("OWNER_NAME", card.getCardOwnerName());
            intent.putExtra("EXPIRY_MONTH", card.getCardExpiryMonth());
            intent.putExtra("EXPIRY_YEAR", card.getCardExpiryYear());
            intent.putExtra("IS_DEFAULT", card.getCardDefault());
            activity.startActivity(intent);
        }
    };

    // Listener for long click actions. Displays a CAB if a card was selected.
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed, and no new selection is made while
            // an action mode is active.
            if (actionMode != null)
                return false;

            // Start the CAB using the ActionMode.Callback
            selectedView = v;
            // Colour D marks the selection; onDestroyActionMode sets colour b back.
            selectedView.setBackgroundColor(v.getResources().getColor(ColorIds.D));
            actionMode = v.startActionMode(actionModeCallback);

            return true;
        }
    };

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Only the menu item with id t is handled; any other item returns false.
            if (item.getItemId() == ViewIds.t) {
                if (selectedView == null)
                    return false;

                // The card is read from the tag before the mode finishes and selectedView is
                // cleared.
                showDeleteDialog((CustomerTokenInfo)selectedView.getTag());
                mode.finish();
                selectedView = null;
                return true;
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(MenuIds.f, menu);
            // Returning true lets the action mode start with menu f.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (selectedView != null)
            {
                selectedView.setBackgroundColor(selectedView.getResources().getColor(ColorIds.b));
            }

            // Clearing actionMode lets the next long press start a new selection.
            actionMode = null;
            selectedView = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu never changes after creation, so no update is reported.
            return false;
        }
    };

    // Highlights the touched view and resets it on a touch outside.
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(v.getResources().getColor(ColorIds.D));
                break;
            case MotionEvent.ACTION_OUTSIDE:
                v.setBackgroundColor(v.getResources().getColor(ColorIds.b));
                break;
            }
            // Returning false leaves the event for click and long-click handling.
            return false;
        }
    };

    // Displays a confirmation dialog before deleting the given card.
    public void showDeleteDialog(final CustomerTokenInfo card) {
        AlertDialog.Builder builder = DialogUtils.createBuilder(
                activity, StyleIds.b);
        builder.setCustomTitle(inflater.inflate(LayoutIds.s1, null));
        builder.setMessage(StringIds.t0);
        // The positive button has no listener, so it only closes the dialog; deletion is tied to
        // the negative button.
        builder.setPositiveButton(StringIds.k0, null);
        builder.setNegativeButton(StringIds.w3, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCard(card);
                    }
                });

        builder.show();
    }

    // Deletes the given card through tasks.
    private void deleteCard(CustomerTokenInfo card) {
        ProgressDialogTask<Void> deleteTask = new ProgressDialogTask<Void>(activity) {
            @Override
            protected void onResult(Throwable t, Void result) {
                // Runs whether or not the delete failed; it reloads the tokens through the
                // activity, which replaces this adapter with a new one.
                activity.onResumeContent();
            }
        };
        new CustomerTokenClearTask(deleteTask, card).execute();
    }

    /**
     * Every character except the last four becomes '*', and the result is then grouped in fours
     * unless its length is 19. Example: "1234567890123456" becomes "************3456" and then
     * "**** **** **** 3456"; a 19-character value keeps its stars with no spaces added.
     */
    private String maskCardNumber(String cardNumber) {
        String retStr = "";
        StringBuilder strbuff = new StringBuilder(cardNumber);
        for (int c = 0; c < strbuff.length(); c++) {
            // For strings of four characters or fewer, length minus four is zero or less, so
            // nothing is masked.
            if (c < strbuff.length() - 4) {
                strbuff.setCharAt(c, '*');
            }
        }
        retStr = strbuff.toString();
        if (strbuff.length() != 19) {
            String tempMaskCard = "";
            // The last group may be shorter: 15 characters give groups of 4, 4, 4 and 3.
            for (int c = 0; c < retStr.length(); c += 4) {
                if (c != 0)
                    tempMaskCard += " ";
                tempMaskCard += retStr.substring(c, Math.min(c + 4, retStr.length()));
            }
            retStr = tempMaskCard;
        }
        return retStr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // ListView passes a recycled row when one is available, so every per-row setting below
        // must be reset or applied again each time.
        if (view == null) // No cached view found yet.
        {
            // Inflate a new view.
            view = inflater.inflate(LayoutIds.w0, null);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        // The holder is cached in the row's tag, so the findViewById lookups run once per inflated
        // row.
        if (holder == null) // The view hasn't been set up yet.
        {
            holder = new ViewHolder();
            holder.cardNumber = (TextView) view.findViewById(ViewIds.gc);
            holder.defaultMarker = view.findViewById(ViewIds.fc);
            holder.cardIcon = (ImageView) view.findViewById(ViewIds.hc);
            holder.addButton = (Button) view.findViewById(ViewIds.J0);
            holder.editArea = view.findViewById(ViewIds.h5);
            holder.deleteArea = view.findViewById(ViewIds.H2);

            view.setTag(holder);
        }

        final CountryDialingCode countrycode = MarketUtils.enumFromCode(MarketUtils.CountryDialingCode.class, AppData.getInteger(ConfigKey.market_id));

        // Enable or disable the add button depending on the maximum number of cards.
        if (countrycode == CountryDialingCode.JAPAN) {
            // Japan only: once the number of shown cards reaches the limit, the add button is
            // painted colour l and disabled; the checks further down can still change its
            // visibility.
            Integer maxQuantity = AppData.getInteger(ConfigKey.cashless_max_quantity_my_cards);

            if (maxQuantity != null) {

                if (cards != null && cards.size() < maxQuantity.intValue() || cards == null && maxQuantity.intValue() > 0) {
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.addButton.setEnabled(true);
                } else {
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.addButton.setBackgroundColor(activity.getColor(ColorIds.l));
                    holder.addButton.setEnabled(false);
                }
            }
        }
        // Clears state left over from a recycled row: the delete area is hidden and the background
        // returns to colour b.
        holder.deleteArea.setVisibility(View.GONE);
        view.bringToFront();
        view.setBackgroundColor(view.getResources().getColor(ColorIds.b));

        CustomerTokenInfo token = cards.get(position);

        // The value from getMaskedPan is masked and grouped again for display.
        holder.cardNumber.setText(maskCardNumber(token.getMaskedPan()));

        CountryDialingCode marketCode = MarketUtils.enumFromCode(MarketUtils.CountryDialingCode.class, AppData.getInteger(ConfigKey.market_id));
        // Brand icons appear only for Hong Kong; visa, mastercard and jcb match
        // case-insensitively, and any other value leaves the icon as the layout or a recycled row
        // had it.
        if (marketCode.equals(CountryDialingCode.HONGKONG)) {
            String cardType = token.getCardType();
            if (cardType != null && !cardType.isEmpty()) {
                if (cardType.equalsIgnoreCase("visa")) {
                    holder.cardIcon.setImageDrawable(view.getResources().getDrawable(DrawableIds.M));
                    holder.cardIcon.setPadding(0, (int) (view.getResources().getDimension(DimenIds.e)), 0, 0);
                    holder.cardIcon.setVisibility(View.VISIBLE);
                } else if (cardType.equalsIgnoreCase("mastercard")) {
                    holder.cardIcon.setImageDrawable(view.getResources().getDrawable(DrawableIds.H));
                    holder.cardIcon.setPadding(0, (int) (view.getResources().getDimension(DimenIds.e)), 0, 0);
                    holder.cardIcon.setVisibility(View.VISIBLE);
                } else if (cardType.equalsIgnoreCase("jcb")) {
                    holder.cardIcon.setImageDrawable(view.getResources().getDrawable(DrawableIds.F));
                    holder.cardIcon.setPadding(0, (int) (view.getResources().getDimension(DimenIds.e)), 0, 0);
                    holder.cardIcon.setVisibility(View.VISIBLE);
                }
                holder.cardNumber.setCompoundDrawablePadding((int) (view.getResources().getDimension(DimenIds.c)));
            }
        }
        // INVISIBLE keeps the marker's space in the layout.
        holder.defaultMarker.setVisibility(token.getCardDefault() ? View.VISIBLE
                : View.INVISIBLE);


        // The gateway code is compared with the PaymentGatewayCode values below to decide whether
        // to hide the add button.
        paymentPlatform = PaymentGateway.toGatewayCode(AppData
                .getSetting(ConfigKey.cashless_external_platform));

        if (AppData
                .getSetting(ConfigKey.cashless_external_platform) != null) {
            holder.editArea.setOnClickListener(editCardListener);

            // Tag the view if it isn't tagged with this row's card yet
            if (holder.editArea.getTag() != cards.get(position)) {
                // Compared by reference, so the tag is replaced whenever a recycled row now shows
                // a different card.
                holder.editArea.setTag(cards
                        .get(position));
            }

        }

        // Display the add button only for the last card.
        if (position == cards.size() - 1) {
            // Only the last row gets the add button, so an empty list shows no add button at all.
            holder.addButton.setVisibility(View.VISIBLE);
            holder.addButton.setOnClickListener(addCardListener);
        } else {
            holder.addButton.setVisibility(View.GONE);
        }

        // for mobile config , hide the add button
        if (!AppData.getBooleanOrDefault(
                ConfigKey.cashless_mycard_mobile_add_button_enabled, true)) {
            // Config can turn the add button off; it stays on when the key is unset.
            holder.addButton.setVisibility(View.GONE);

        }

        // Once laid out, the delete area gets the height of the edit area
        // and its width is recorded.
        if (!heightMeasured) {
            // Final copies let the listener reach this row after getView returns.
            final ViewHolder rowHolder = holder;
            final View row = view;
            holder.editArea.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself on its first call, so it fires once;
                            // heightMeasured then stops later rows from registering new ones.
                            rowHolder.editArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            heightMeasured = true;

                            // The delete area (H2) is given the edit area's measured height.
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) row.findViewById(ViewIds.H2).getLayoutParams();
                            params.height = rowHolder.editArea.getHeight();
                            row.findViewById(ViewIds.H2).setLayoutParams(params);
                        }
                    });
        }
        if (!widthMeasured) {
            final View row = view;
            view.findViewById(ViewIds.H2).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    row.findViewById(ViewIds.H2).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    widthMeasured = true;
                    // The delete area's width after layout is stored in cardWidth.
                    cardWidth = row.findViewById(ViewIds.H2).getWidth();
                }
            });
        }

        // The long press is attached to the edit area, so selectedView and the card it supplies
        // come from the edit area's tag.
        holder.editArea.setOnLongClickListener(longClickListener);

        // Tag the view if it has not been tagged yet
        if ((CustomerTokenInfo) holder.deleteArea.getTag() == null) {
            // The tag is set only while the delete area is untagged, so a recycled row keeps the
            // card it first received here.
            holder.deleteArea.setTag(cards.get(position));
        }

        // Hide the add button for these payment platforms.
        if (AppData.getSetting(ConfigKey.cashless_external_platform) != null
                && (paymentPlatform == PaymentGatewayCode.MIGS2
                        .getCode()
                        || (paymentPlatform == PaymentGatewayCode.CYBERSOURCE
                                .getCode())
                                && countrycode == CountryDialingCode.SOUTH_AFRICA
                        || paymentPlatform == PaymentGatewayCode.MPGS
                                .getCode() || paymentPlatform
                                    == PaymentGatewayCode.ONEPAY.getCode())) {
            // Applies when the setting exists and the gateway is MIGS2, MPGS, ONEPAY, or
            // CYBERSOURCE in South Africa only; this check runs last, so it overrides the earlier
            // visibility choices.
            holder.addButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * One holder per inflated row, kept in the row's tag.
     */
    private static class ViewHolder
    {
        TextView cardNumber;
        View defaultMarker;
        ImageView cardIcon;
        Button addButton;
        View editArea;
        View deleteArea;
    }
}
