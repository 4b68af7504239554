package com.bribevio.snapcoder;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bribevio.snapcoder.SQLite.data.model.Bots;
import com.bribevio.snapcoder.SQLite.data.repo.BotsRepo;
import com.bribevio.snapcoder.model.Bot;

import java.util.List;

/**
 * Horizontal strip of rows for the enabled bots. The constructor registers this view with
 * UIManager, so only one instance should exist at a time.
 */
public class ConnectedBay extends HorizontalScrollView {

    /**
     * Holds the rows of the bots shown in the connected list below the odometer panel.
     */
    private LinearLayout botBay = new LinearLayout(UIManager.getMainScreen());
    /**
     * The field initializers read UIManager.getMainScreen(), so the main screen must already be
     * set before this view is inflated.
     */
    private LayoutInflater inflater = UIManager.getMainScreen().getLayoutInflater();
    private String CIRCUIT_NAME = "MCC";
    private String SC_CONTROLLER_NAME = "SCC";


    /**
     * Consists of instantiating the linear layout for the ConnectedBay, the layout inflater for the connected bay,
     * and other fields used for naming SC devices.
     * @param context
     * @param attrs
     */
    public ConnectedBay(Context context,  AttributeSet attrs) {
        super(context, attrs);
        // The layout holding the bot rows is the only child of the scroll view. Rows are added to
        // botBay, never to the scroll view itself.
        addView(botBay);
        UIManager.setConnectedBay(this);
    }

    /**
     * This method has one parameter:
     * 1) Bot bot: The bot that should be displayed as a TableRow in the connected bay.
     *
     * Creates the row for the given bot, tags it with the bot's address and adds it to the connected bay.
     */
    public void addBotToBay(Bot bot)
    {
        //create a new tablerow for the bot and add it to the view
        TableRow row = createBotIcon(bot);
        // The tag holds the bot's address. removeBot and moveIcon match rows by this tag, so it
        // must stay the address string.
        row.setTag(bot.getAddress());
        botBay.addView(row);

    }


    /**
     * This method has one parameter:
     * 1) Bot bot: The bot that should be displayed as a TableRow in the connected bay.
     *
     * This method formats the views of the row to display the given parameter properly.
     * When the parameter ("The bot"), is clicked, it is disabled and moved to the disabled table.
     *
     * @param bot
     * @return will return back the TableRow that was made for this bot.
     */
    private TableRow createBotIcon(final Bot bot)
    {
        //create new table row
        TableRow botRow = new TableRow(UIManager.getMainScreen());

        BotsRepo botsRepo = new BotsRepo();

        // This looks the bot up by address. Only the first match is used.
        List<Bots> existingBot = botsRepo.GetBot(bot.getAddress());

        //Set initial bot name and color of frame
        String botName;
        String botColor;

            //if bot is still in the database
            if (existingBot.size() > 0) {
                //get the current bot color and name stored in the database
                botColor = existingBot.get(0).getBotIcon();
                botName = existingBot.get(0).getBotsName();
            }
            else
            {
                // "foo" marks "not in the database". Later branches test for it, so a stored name
                // or colour that is literally "foo" would be treated as missing.
                botColor = "foo";
                botName = "foo";
            }
        botRow = (TableRow)inflater.inflate(R.layout.icon_bot_selector_insert, null);

        final TableRow finalBotRowView = botRow;
        ImageView botImage = (ImageView)botRow.findViewById(R.id.botFrame);


        //changes color of image icon based off of bot color in database
        if (!botColor.equals("foo"))
        {
            // displayOdometer later reads the frame colour back from the bot, so it has to be
            // stored here.
            bot.setBotFrameColor(botColor);         //store the frame color on the bot
            setColor(botImage, botColor);
        }
        else
        {
            botImage.setImageResource(R.drawable.sc_blue_controller_icon);
            // Reassigning to "Blue" means the disabled-table copy made by moveIcon shows the same
            // default frame.
            botColor = "Blue";
        }

        final String finalColor = botColor;

        TextView botsName = (TextView)botRow.findViewById(R.id.botName);

        //if the name of the bot is not in the database, use its device name without the controller prefix
        if(botName.equals("foo"))
        {
            // This strips a three-character "MCC" or "SCC" prefix, for example "SCCRover" becomes
            // "Rover". The length check of more than 3 keeps a bare "SCC" unchanged.
            if (bot.getName().length() > 3 && (bot.getName().substring(0,3).equals(CIRCUIT_NAME) || bot.getName().substring(0,3).equals(SC_CONTROLLER_NAME))) {
                botName = bot.getName().substring(3);
            } else {
                botName = bot.getName();
            }
        }
        final String finalName = botName;
        botsName.setText(finalName);

        //Add bot to enabledBots list only if it is not already in that list.
        if(!BotManager.getEnabledBots().contains(bot)) {
            BotManager.getEnabledBots().add(bot);
        }

        //when icon is pressed, the bot is disabled and moved to the disabled table,
        //and the odometer is updated for the remaining enabled bots.
        ImageView button = (ImageView)botRow.findViewById(R.id.botFrame);
                    button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        // A bot can only be disabled while more than one circuit is connected, so
                        // the last connected bot always stays enabled.
                        if (finalBotRowView.getVisibility() == View.VISIBLE && BotManager.getConnectedCircuits().size() > 1) {
                            botBay.removeView(finalBotRowView);
                            BotManager.getEnabledBots().remove(bot);
                            // This runs after the row is removed and the bot dropped from the
                            // enabled list, so the count checks below see the new size.
                            moveIcon(finalName, finalColor, finalBotRowView, bot);
                            // Exactly one remaining bot switches to the single-bot dashboard. With
                            // zero, displayOdometer(true) shows the odometer at 0.
                            if (BotManager.getEnabledBots().size() == 1) {
                                displayOdometer(false);
                            } else if (BotManager.getEnabledBots().size() == 0) {
                                displayOdometer(true);
                            }
                        }
                    }
                });
        return botRow;
    }


    /**
     * The index is only a hint. The row is confirmed by its address tag, and if the index is out
     * of range or holds a different bot, every row is searched. If nothing matches, nothing is
     * removed.
     */
    public void removeBot(int index, String address)
    {
        //get the view at the given index
        View bot = botBay.getChildAt(index);
        if(bot == null)
        {
            //if it is null, check the whole botBay
            for(int i = 0; i < botBay.getChildCount(); i++)
            {
                bot = botBay.getChildAt(i);
                // String.valueOf turns a null tag into "null" instead of throwing.
                if(String.valueOf(bot.getTag()).equals(address))
                {
                    botBay.removeViewAt(i);
                    break;
                }
            }
        }
        else
        {
            //it is not null, but we need to make sure it is at the right index
            String chosenBot = String.valueOf(botBay.getChildAt(index).getTag());
            //not the right bot
            if(!chosenBot.equals(address))
            {
                //check whole bay
                for(int i = 0; i < botBay.getChildCount(); i++)
                {
                    bot = botBay.getChildAt(i);
                    if(String.valueOf(bot.getTag()).equals(address))
                    {
                        botBay.removeViewAt(i);
                        break;
                    }
                }
            }
            else
            {
                botBay.removeViewAt(index);
            }
        }

    }

    /**
     * A simple method to set the color of the icon.
     * @param botImage the ImageView to manipulate
     * @param color the color to set the image to
     * @return the modified ImageView
     */
    public ImageView setColor(ImageView botImage, String color)
    {
        //unknown colors fall back to the blue frame
        switch (color)
        {
            case ("Red"): botImage.setImageResource(R.drawable.sc_red_controller_icon);break;
            case ("Blue"): botImage.setImageResource(R.drawable.sc_blue_controller_icon);break;
            case ("Green"): botImage.setImageResource(R.drawable.sc_green_controller_icon);break;
            case ("Yellow"): botImage.setImageResource(R.drawable.sc_yellow_controller_icon);break;
            default: botImage.setImageResource(R.drawable.sc_blue_controller_icon);break;
        }

        return botImage;
    }

    /**
     * This method has four parameters:
     * 1) String botName: name of the bot that will be displayed with the icon of the bot. If it is "foo",
     *    the bot's device name is used.
     * 2) String finalColor: color of the frame image of the bot.
     * 3) View disabledView: The view that was disabled; its tag is copied to the new row in the disabledTable.
     * 4) Bot bot: The bot that has been disabled.
     *
     * This method adds the disabled bot as a new row to the disabledTable.
     * Also has an ClickListener for when the bot is clicked in the disabledTable. When clicked,
     * the bot is removed from the disabledTable and re-appears in the botBay
     *
     */
    void moveIcon(String botName, final String finalColor, final View disabledView, final Bot bot)
    {
        // The disabled table lives in the main screen layout, not inside this view.
        final LinearLayout setDisabledTable = (LinearLayout) UIManager.getMainScreen().findViewById(R.id.disabledTable);

        final TableRow finalBotRowView = (TableRow) inflater.inflate(R.layout.icon_bot_selector_insert, null);

        // Unknown or null-free colour names fall back to the blue frame inside setColor.
        setColor((ImageView)finalBotRowView.findViewById(R.id.botFrame), finalColor);

        TextView botsName = (TextView)finalBotRowView.findViewById(R.id.botName);
        final String finalName;

        if(!botName.equals("foo")) {
            finalName = botName;
            botsName.setText(botName);
        }
        else
        {
            // Here the full device name is used, prefix included, unlike createBotIcon, which
            // strips "MCC"/"SCC".
            finalName = bot.getName();
            botsName.setText(finalName);
        }

        // The address tag is carried over so removeBot can still find this row after it is
        // re-enabled.
        finalBotRowView.setTag(disabledView.getTag());
        final ImageView botPicture = (ImageView)finalBotRowView.findViewById(R.id.botFrame);
        botPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //remove from disabled view and add to the botBay so you can disable it once more
                setDisabledTable.removeView(finalBotRowView);
                // The same row view moves back into the bay. A fresh row is only created when the
                // bot is disabled again.
                botBay.addView(finalBotRowView);
                BotManager.getEnabledBots().add(bot);
                //show the multi bot dashboard
                LinearLayout singleBotDash = (LinearLayout) UIManager.getMainScreen().findViewById(R.id.singleBotDash);
                LinearLayout multiBotDash = (LinearLayout) UIManager.getMainScreen().findViewById(R.id.multiBotDash);
                singleBotDash.setVisibility(View.GONE);
                multiBotDash.setVisibility(View.VISIBLE);

                // Once re-enabled, the click action is replaced by the disable behaviour, which
                // calls moveIcon again and builds a new disabled row.
                botPicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalBotRowView.getVisibility() == View.VISIBLE && BotManager.getConnectedCircuits().size() > 1) {
                            botBay.removeView(finalBotRowView);
                            BotManager.getEnabledBots().remove(bot);
                            if (BotManager.getEnabledBots().size() == 1) {
                                displayOdometer(false);
                            } else if (BotManager.getEnabledBots().size() == 0) {
                                displayOdometer(true);
                            }
                            Log.d("MYTAG", finalColor);
                            moveIcon(finalName, finalColor, finalBotRowView, bot);
                        }
                    }
                });
            }
        });
        setDisabledTable.addView(finalBotRowView);
    }

    /**
     * Shows the single bot dashboard with the odometer, name and frame of the first enabled bot.
     * The odometer shows 0 when no bots are enabled or the bot is not in the database; with no bot
     * enabled, the name and frame are left as they are.
     */
    void displayOdometer(boolean noBotsEnabled)
    {
        LinearLayout singleBotDash = (LinearLayout) UIManager.getMainScreen().findViewById(R.id.singleBotDash);
        LinearLayout multiBotDash = (LinearLayout) UIManager.getMainScreen().findViewById(R.id.multiBotDash);

        AutoResizeTextView hundredThousandOdometer = (AutoResizeTextView) UIManager.getMainScreen().findViewById(R.id.odometerHundredThousands);
        AutoResizeTextView tenThousandOdometer = (AutoResizeTextView) UIManager.getMainScreen().findViewById(R.id.odometerTenThousands);
        AutoResizeTextView thousandsOdometer = (AutoResizeTextView) UIManager.getMainScreen().findViewById(R.id.odometerThousands);
        AutoResizeTextView hundredsOdometer = (AutoResizeTextView) UIManager.getMainScreen().findViewById(R.id.odometerHundreds);
        AutoResizeTextView tensOdometer = (AutoResizeTextView) UIManager.getMainScreen().findViewById(R.id.odometerTens);
        AutoResizeTextView singlesOdometer = (AutoResizeTextView) UIManager.getMainScreen().findViewById(R.id.odometerSingle);

        AutoResizeTextView singleBotName = (AutoResizeTextView) UIManager.getMainScreen().findViewById(R.id.dashboardBotName);
        ImageView singleBotImage = (ImageView) UIManager.getMainScreen().findViewById(R.id.dashboardBotFrame);

        // This stays 0 when no bot is enabled or the first enabled bot has no database record.
        int timeDriven = 0;

        if(!noBotsEnabled) {
            singleBotDash.setVisibility(View.VISIBLE);
            multiBotDash.setVisibility(View.GONE);
            if (BotManager.getEnabledBots().size() >= 1) {
                BotsRepo repo = new BotsRepo();
                for (Bots bot : repo.GetBot(BotManager.getEnabledBots().get(0).getAddress())) {
                    if (bot.getBotAddress().equals(BotManager.getEnabledBots().get(0).getAddress())) {
                        timeDriven = bot.getTimeDriven();
                        break;
                    }
                }
            }
        }
        else
        {
            singleBotDash.setVisibility(View.VISIBLE);
            multiBotDash.setVisibility(View.GONE);
        }
        //convert decimal value to int value
        String distDriven = Integer.toString((int)(timeDriven*2.3));
        //make 6 digit number
        while(distDriven.length() < 6)
        {
            // The value is padded to six digits. Values of 1,000,000 or more keep all their
            // digits, and the last digit box gets the rest through substring(5).
            distDriven = '0'+distDriven;
        }

        //set odometer
        hundredThousandOdometer.setText(distDriven.substring(0,1));
        tenThousandOdometer.setText(distDriven.substring(1,2));
        thousandsOdometer.setText(distDriven.substring(2,3));
        hundredsOdometer.setText(distDriven.substring(3,4));
        tensOdometer.setText(distDriven.substring(4,5));
        singlesOdometer.setText(distDriven.substring(5));

        //no enabled bot to name
        if(noBotsEnabled) {
            return;
        }

        //set bot name
        String name = BotManager.getEnabledBots().get(0).getName();
        String singleBotNameText = BotManager.getEnabledBots().get(0).getName().length() > 3 && (name.substring(0,3).equals(CIRCUIT_NAME) || name.substring(0,3).equals(SC_CONTROLLER_NAME)) ?
                BotManager.getEnabledBots().get(0).getName().substring(3) : BotManager.getEnabledBots().get(0).getName();
        singleBotName.setText(singleBotNameText);

        //set bot image
        setColor(singleBotImage, BotManager.getEnabledBots().get(0).getBotFrameColor());
    }
}
