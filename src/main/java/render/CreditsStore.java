/*
 * Builds a client-side store interface and keeps a local cart of credit packages.
 * buildCreditsInterface creates the root frame, its tab buttons, the credits-package tab, an item
 * panel and, through buildBenefitsPanel, a rank-benefits panel, all under fixed widget ids in the
 * shared widgets table. selectTab swaps root child slot 8 between those panels. addToCart,
 * removeCartItem and clearCart change the static per-package counters and then call
 * refreshCartDisplay to rewrite the cart rows, and checkout totals the same counters into one
 * command sent through the client. showBenefits fills the benefit lists from the static rankData
 * and benefitText tables, and it depends on the widgets and rankOffsets that buildBenefitsPanel
 * sets up, so the build must run first.
 */
package render;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * All state and methods are static: the widgets are built into the shared Widget tables, and the
 * cart counters and arrow offsets live in static fields, so every caller works on one cart.
 */
public final class CreditsStore extends Widget {

    /**
     * Creates every widget of the store: root frame 23420 with ten children, credits tab 23433
     * with 57 children, item panel 23430, and benefits panel 20110. The ids are hard-coded, and
     * the other methods here index them directly (cart rows 25150 to 25172, total 25170, benefit
     * rows from 24635). Any change to an id or to child order must be matched in those methods.
     */
    public static void buildCreditsInterface(BitmapFont[] fonts) {
        // 23420 is the root; selectTab reads it back from the widgets table by this same id.
        Widget rootFrame = addInterface(23420);

        addSprite(23421, 0, "Interfaces/credits/SPRITE"); //Background

        addText(23422, "SoldeNor Store", fonts, 2, 16750623, false, true);//Title

        addCloseButton(23423, "Interfaces/credits/SPRITE");

        // Each tab button is given the ids of the other four. Only Buy Credits gets the true flag
        // and the 3,3,4,4 sprite order, and the credits tab it goes with, 23433, is the panel
        // placed in slot 8 at build time, the same one selectTab(3) shows.
        addConfigButton(23424, "General", 4, 4, 3, 3, "Interfaces/credits/SPRITE", false, "General", fonts[0], 16750623, true, false, 23425, 23426, 23427, 20109);
        addConfigButton(23425, "Equipment", 4, 4, 3, 3, "Interfaces/credits/SPRITE", false, "Equipment", fonts[0], 16750623, true, false, 23424, 23426, 23427, 20109);
        addConfigButton(23426, "Cosmetics", 4, 4, 3, 3, "Interfaces/credits/SPRITE", false, "Cosmetics", fonts[0], 16750623, true, false, 23424, 23425, 23427, 20109);
        addConfigButton(23427, "Buy Credits", 3, 3, 4, 4, "Interfaces/credits/SPRITE", true, "Buy Credits", fonts[0], 16750623, true, false, 23424, 23425, 23426, 20109);
        addConfigButton(20109, "Benefits", 4, 4, 3, 3, "Interfaces/credits/SPRITE", false, "Benefits", fonts[0], 16750623, true, false, 23424, 23425, 23426, 23427);

        addText(23428, "Credits: 5.000", fonts, 0, 16750623, false, true);
        // Ten children: 0 background, 1 title, 2 close button, 3 to 6 the first four tab buttons,
        // 7 the credit balance text, 8 the swappable tab slot, 9 the Benefits button.
        setChildren(10, rootFrame);

        // Places 23424 to 23427 as children 3 to 6 at y 53, 86 px apart. x starts at 86 and gets
        // 25 added, so the buttons land at 111, 197, 283 and 369.
        for (int index = 23424, child = 3, x = 86; index < 23428; index++, child++)  {
            setBounds(index,  x + 25, 53, child, rootFrame);
            x+=86;
        }

        // 23421 to 23423 are the background, title and close button created above, written here as
        // offsets from the root id.
        setBounds(23420 + 1, 14, 17, 0,rootFrame);
        setBounds(23420 + 2, 208, 27, 1,rootFrame);
        setBounds(23420 + 3, 474, 24, 2,rootFrame);
        // The '5.000' balance is a fixed string set here, and nothing in this class updates it.
        setBounds(23428, 25, 29, 7, rootFrame);

        //Credits store tab:
        setBounds(23433, 9, 74, 8, rootFrame);
        // The Benefits button sits at x 25, left of the four tabs from the loop. The line above
        // puts the credits tab 23433 in child slot 8, the slot that selectTab later overwrites.
        setBounds(20109, 25, 53, 9, rootFrame);
        Widget creditsTab = addTabInterface(23433);
        // The 57 children break down as: 6 packages x 4 widgets = 24, the Featured title and
        // container = 2, the eight widgets 20054 to 20061, the Cart title, 6 cart rows x 3 = 18,
        // the total label and amount = 2, and two pay buttons. counting runs from 0 to 56 over
        // them.
        setChildren(57, creditsTab);

        // Package widgets take consecutive ids 23434 to 23457, four per package. They are followed
        // by the Featured title 23458 and the featured container 23459.
        int startInterfaceIndex = 23434;

        int creditsXList = 107;
        int creditsYList = 5;
        int counting = 0;

        // Per-package sprite nudges, indexed like creditPackages. Each sprite goes at box x - 5 +
        // x offset and box y + y offset - 13.
        int[] creditSpritesXOffset = {22, 22, 18, 11, 11, 3};
        int[] creditSpritesYOffset = {44, 41, 38, 38, 38, 35};

        // Lays out six packages as two rows of three, 89 px apart. Both this hard-coded 6 and the
        // six cart rows below assume creditPackages has six entries.
        for (int index = 0; index < 6; index++) {
            // After three boxes x has grown by 3 x 89 = 267, to 374. Subtracting 267 returns it to
            // the first column at 107, and y drops 97 for the second row, so the columns are 107,
            // 196 and 285.
            if (index == 3) {
                creditsXList -= 89 + 89+ 89;
                creditsYList+= 97;
            }
            // An 83 x 90 hover box whose action text names the package's credit amount.
            addHoverBox(startInterfaceIndex, 83, 90, 5195579, 5853254, "Buy "+StringUtil.formatNumber(creditPackages[index][0])+" credits");
            // Each setBounds post-increments both the widget id and the child index, so the next
            // add call gets the next free id and the next child slot.
            setBounds(startInterfaceIndex++, creditsXList, creditsYList+2, counting++, creditsTab);
            addSprite(startInterfaceIndex, index, "Interfaces/credits/CREDITS");
            setBounds(startInterfaceIndex++,  creditsXList-5+creditSpritesXOffset[index], creditsYList+creditSpritesYOffset[index]-13, counting++, creditsTab);
            // The credit amount sits at the top of the box (y + 2) and the price 74 px lower (y +
            // 76), both at box x + 41.
            addText(startInterfaceIndex, StringUtil.formatNumber(creditPackages[index][0])+" credits", fonts, 1, 16563225, true, true);
            setBounds(startInterfaceIndex++,  creditsXList+41, creditsYList+2, counting++, creditsTab);
            // The price is printed as the raw second column of creditPackages without
            // formatNumber, e.g. '$125' for the last package.
            addText(startInterfaceIndex, "$"+creditPackages[index][1], fonts, 3, 16563225, true, true);
            setBounds(startInterfaceIndex++,  creditsXList+41, creditsYList+76, counting++, creditsTab);
            creditsXList+=89;
        }

        // Featured title at 23458.
        addText(startInterfaceIndex, "Featured", fonts, 3, 16750623, true, true);
        setBounds(startInterfaceIndex++, 52, 6, counting++, creditsTab);
        // startInterfaceIndex is not advanced after this, so 23459 is both the featured container
        // and the id kept in featuredInterface.
        Widget featured = addTabInterface(startInterfaceIndex);
        int featuredInterface = startInterfaceIndex;
        addItemContainer(featured, 1, 4, 11, 8, true, null, null, null);
        // The action list goes on the container widget; 23431 below gets the same list.
        widgets[featuredInterface].actions = new String[] { "Value", "Buy-1", "Buy-5", "Buy-10", "Buy-X", null, null};
        setBounds(featuredInterface, 36, 31, counting++, creditsTab);
        // Ids 20054 to 20061 are fixed texts and sprites: a timer label showing '03:03:03', two
        // sprites, and texts about the next rank. Nothing in this class changes them after the
        // build.
        addText( 20054, "Available for", fonts, 3, 16750623, true, true);
        setBounds(20054, 57, 195, counting++, creditsTab);
        addText( 20055, "03:03:03", fonts, 1, 16563225, true, true);
        setBounds(20055, 57, 217, counting++, creditsTab);
        addSprite(20056, 0, "Interfaces/credits/BLACK");
        setBounds(20056, 105, 200, counting++, creditsTab);
        addSprite(20057, 0, "Interfaces/credits/GREEN");
        setBounds(20057, 107, 202, counting++, creditsTab);
        addText(20058, "Consume 100 more credits to become the Ultimate rank.", fonts, 0, 16563225, true, true);
        setBounds(20058, 284, 206, counting++, creditsTab);
        addHoverText(20059, "Click here for next rank's benefits. (0% Completed)", "Go to benefits", 16563225, 0xffffff, true, true, fonts, 0, 18, 260, false);
        setBounds(20059, 154, 218, counting++, creditsTab);
        addText(20060, "@cr11@", fonts, 0, 16563225, false, true);
        setBounds(20060, 116, 210, counting++, creditsTab);
        addText(20061, "@cr13@", fonts, 0, 16563225, false, true);
        setBounds(20061, 463, 210, counting++, creditsTab);

        //Cart text
        int index = 25150;
        // Cart title 25150. index then moves on to 25151 for the rows, which is why the setBounds
        // below uses the literal id.
        addText(index, "Cart", fonts, 2, 16750623, false, true);
        index++;
        setBounds(25150,  375,6,counting++, creditsTab);

        //Cart items
        for (int i = 0; i < 6; i++) {
            // Each of the six rows takes three ids: hover box 25151 + 3i, name text 25152 + 3i and
            // aligned amount 25153 + 3i. refreshCartDisplay writes the last two, and
            // removeCartItem expects a row number counted from 0 at the top. Row backgrounds
            // alternate between two colours by i.
            addHoverBox(index, 110,16, i%2 == 0 ? 4208944 : 5195579, 5853254, "Delete item");
            setBounds(index++, 375, 25+(i*18), counting++, creditsTab);
            addText(index, "", fonts, 0, 16563225, false, true);
            setBounds(index++, 375, 28+(i*18), counting++, creditsTab);
            addAlignedText(index, "",fonts, 0, 16563225, false, true, false, true);
            setBounds(index++, 484, 28+(i*18), counting++, creditsTab);
        }
        // index is 25169 after the loop, so the total amount lands on 25170, the id
        // refreshCartDisplay writes the sum to.
        addText(index, "Cart Total", fonts, 0, 16563225, false, true);
        setBounds(index++, 375, 136, counting++, creditsTab);
        addAlignedText(index, "$0", fonts, 0, 16563225, false, true, false, true);
        setBounds(index++,  484, 136, counting++, creditsTab);

        // 25171 is the id checkout compares against to choose 'osrs', and the Cash button gets
        // 25172. The last setBounds does not advance index because nothing follows it.
        addConfigButton(index, "Pay in OSRS", 4,3,3,4, "Interfaces/credits/SPRITE", false, "Pay in OSRS", fonts[0], 16750623, true, false, null);
        setBounds(index++,  386, 176, counting++, creditsTab);
        addConfigButton(index, "Pay in Cash", 4,3,3,4, "Interfaces/credits/SPRITE", false, "Pay in Cash", fonts[0], 16750623, true, false, null);
        setBounds(index,  386, 151, counting++, creditsTab);

        // Panel 23430 holds a single child, item container 23431, at (32, 18). It is not attached
        // to the root frame here and only appears when selectTab puts it in slot 8 for tabs 0 to
        // 2.
        Widget parent = addTabInterface(23430);
        parent.initChildren(1);
        parent.setChild(0, 23431, 32, 18);

        parent.width = 481;
        parent.height = 283;
        parent.scrollHeight = 10;
        Widget featuredTab = addTabInterface(23431);
        addItemContainer(featuredTab, 7, 10, 35, 23, true, null, null, null);

        // Same action list as the featured container.
        widgets[23431].actions = new String[] { "Value", "Buy-1", "Buy-5", "Buy-10", "Buy-X", null, null};
        // Builds panel 20110, which is also left unattached until selectTab(4) puts it in slot 8.
        buildBenefitsPanel(fonts);
        rootFrame.actionType = 1;
    }

    /**
     * Each package is {credits, price in dollars}, with its index shared by cartCounts, the
     * credits-tab boxes and the sprite offset arrays. Prices must stay above zero because checkout
     * treats a zero total price as an empty cart.
     */
    private static int[][] creditPackages = {{50,5},{100,10},{325,30},{675,60},{950,80},{1600,125}};

    /**
     * One counter per package, at the same index as creditPackages, holding how many of that
     * package are in the cart. The static block below fills it and clearCart refills it.
     */
    private static List<AtomicInteger> cartCounts = new ArrayList<>();

    /**
     * Arrow y position for each rankData entry in the benefits list, set by buildBenefitsPanel. It
     * is null before then, which showBenefits checks.
     */
    private static int[] rankOffsets;

    static {
        // Static initializers run in textual order, so creditPackages, declared above, is already
        // set when this loop reads its length.
        for (int index = 0; index < creditPackages.length; index++) {
            cartCounts.add(new AtomicInteger(0));
        }
    }

    /**
     * cartIndex is the position among the shown cart rows, not a package index, because
     * refreshCartDisplay skips empty packages. offsetIndex starts at cartIndex and rises by one
     * for each empty package passed, so it lands on the package that fills that row. Example: with
     * counts [0,2,0,1,0,0] and cartIndex 1, i=0 is empty (offset 2), i=1 is not 2, i=2 is empty
     * (offset 3), and i=3 matches, so package 3 is zeroed. A row past the last filled one clears
     * nothing, but the display is still redrawn.
     */
    public static void removeCartItem(int cartIndex) { //Sets cart count to 0
        int offsetIndex = cartIndex;
        for (int i = 0; i < cartCounts.size(); i++) {
            if (cartCounts.get(i).get() == 0) {
                offsetIndex+=1;
                continue;
            }
            if (offsetIndex == i) {
                cartCounts.get(offsetIndex).set(0);
                break;
            }
        }
        refreshCartDisplay();
    }

    /**
     * Totals price and credits over every package in the cart and sends them in one client command
     * as '<money>:<credits>'. The command ends with 'osrs' when buttonId is 25171 (Pay in OSRS)
     * and 'default' for any other id. Example: 2 x package 0 plus 1 x package 3 gives money 2*5 +
     * 60 = 70 and credits 2*50 + 675 = 775. The cart counters are left as they are.
     */
    public static void checkout(int buttonId) {
        int totalMoney = 0;
        int totalCredits = 0;
        for (int cartIndex = 0; cartIndex < cartCounts.size(); cartIndex++) {
            AtomicInteger cartCount;
            if ((cartCount = cartCounts.get(cartIndex)).get() == 0) {
                continue;
            }
            totalMoney += cartCount.get()*creditPackages[cartIndex][1];
            totalCredits += cartCount.get()*creditPackages[cartIndex][0];
        }

        // Every price is positive, so a zero total means every counter is zero. In that case only
        // a message goes through the client and no command is sent.
        if (totalMoney == 0) {
            Client.instance.sendMessage("Your cart is empty!", 12, "SoldeNor Store");
            return;
        }

        Client.instance.sendCommand("::btkjshda "+totalMoney+":"+totalCredits+" "+(buttonId == 25171 ? "osrs" : "default"));
    }

    /**
     * cartIndex here is a package index from 0 to 5, unlike in removeCartItem. A value outside
     * that range makes ArrayList.get throw IndexOutOfBoundsException before anything changes.
     */
    public static void addToCart(int cartIndex) {
        cartCounts.get(cartIndex).incrementAndGet();
        refreshCartDisplay();
    }

    /**
     * Rewrites the six cart rows from cartCounts. Packages with a count fill rows from the top in
     * package order, each writing '<count> x <credits> =' and '$' plus the formatted line price,
     * and the leftover rows are blanked. Example: counts [0,2,0,1,0,0] give '2 x 100 =' with price
     * 20 in row 0, '1 x 675 =' with price 60 in row 1, empty rows 2 to 5, and a total of 80.
     */
    private static void refreshCartDisplay() { //Based on cartCounts
        int totalMoney = 0;
        // 25152 is the name text of the first row. Row r uses 25152 + 3r for the name and 25153 +
        // 3r for the amount, skipping each row's hover box.
        int index = 25150 + 2;
        for (int cartIndex = 0; cartIndex < cartCounts.size(); cartIndex++) {
            AtomicInteger cartCount;
            if ((cartCount = cartCounts.get(cartIndex)).get() == 0) {
                continue;
            }
            int current = cartCount.get()*creditPackages[cartIndex][1];
            totalMoney += current;
            // Concatenating the AtomicInteger uses its toString, which prints the current count.
            widgets[index].text = cartCount+" x "+creditPackages[cartIndex][0]+" =";
            widgets[index+1].text = "$"+StringUtil.formatNumber(current);
            index+=3;
        }

        // Starts at the first row not written above and stops before 25170, the total, so the last
        // row blanked is 25167/25168.
        for (int nextIndex = index; nextIndex < 25170; nextIndex+=3) {
            widgets[nextIndex].text = "";
            widgets[nextIndex + 1].text = "";
        }
        widgets[25170].text = "$"+StringUtil.formatNumber(totalMoney);
    }

    /**
     * Swaps in fresh zero counters, still one per package, instead of setting the old ones. It
     * then redraws empty rows and a zero total.
     */
    public static void clearCart() {
        cartCounts.clear();
        for (int index = 0; index < creditPackages.length; index++) {
            cartCounts.add(new AtomicInteger(0));
        }
        refreshCartDisplay();
    }

    /**
     * Builds panel 20110 from three parts: a left list 20113 of rank buttons with a movable arrow,
     * a 50-row two-column benefit list 20111, and a 20-line text list 20116. Only 20113, 20111 and
     * sprite 20114 become children. showBenefits swaps 20116 in for 20111, and it is called last
     * here so the panel opens on the membership text.
     */
    private static void buildBenefitsPanel(BitmapFont[] fonts) {
        Widget frame = addInterface(20110);
        Widget innerScroll = addInterface(20111);
        Widget textContainer = addInterface(20116);
        Widget smallBg = addInterface(20113);
        addSprite(20114, 14,"Tradepost/SPRITE");
        // Child 1 is the slot showBenefits switches between 20111 and 20116.
        setChildren(3, frame);
        frame.setChild(0, smallBg.id, 16, 10);
        frame.setChild(1, innerScroll.id, 187, 16);
        frame.setChild(2, 20114, 181, 10);
        // Rank entries take five ids each, starting at 22699 after the arrow 22698: button,
        // hovered button, an id passed to addHoveredButton, rank icon and title text. showBenefits
        // turns a button id back into its rank with (id - 22699) / 5.
        int yPosTextButtons = 0;
        int indexButtons = 0;
        int startButtonId = 22698;

        // Four per entry fits exactly: eight ranks use four children each (32), the title-only
        // membership entry uses three, and the arrow adds one, for 36 = 9 x 4.
        setChildren((rankData.length*4), smallBg);

        // The arrow is child 0, which showBenefits moves by setting childY[0] of 20113.
        addSprite(22698, 1, "Interfaces/credits/ARROW");
        startButtonId++;
        indexButtons++;
        setBounds(22698, 147, 3, 0, smallBg);

        int[] buttonYPositions = new int[(rankData.length)];
        int entryIndex = 0;
        // Entries stack 24 px apart. For entry r the button id is 22699 + 5r, so the membership
        // entry (index 8) gets 22739, the id passed to showBenefits at the end.
        for (Object[] entry : rankData) {
            int buttonInterface = startButtonId++;
            int hoveredButton = startButtonId++;
            int spriteId = startButtonId++;
            int spriteIdRank = startButtonId++;
            int textId = startButtonId++;

            //Button
            boolean justTitle = (int) entry[2] < 0;
            // A negative sprite index in rankData marks a title-only entry. It uses the plain
            // title as its action text, gets no rank icon, and sits 4 px lower than the 24 px step
            // alone would put it.
            String actionText = justTitle ? (String) entry[0] : "Benefits of @lre@" + entry[0];
            addHoverButton(buttonInterface, "Buttons/BUTTON", 12, 144, 22, actionText, 0, hoveredButton, 1);
            addHoveredButton(hoveredButton, "Buttons/BUTTON", 13, 144, 22, spriteId);

            // Diamond and Royal take their icon from a different sprite sheet than the other
            // ranks.
            if (!justTitle)
                addSprite(spriteIdRank, (int) entry[2], entry[0].equals("Diamond") || entry[0].equals("Royal") ? "Player/fancyicons/fancy" : "Player/MODICONS");

            if (justTitle)
                yPosTextButtons +=4;

            //Rank title text
            addText(textId, (String) entry[0], fonts, 0, (int) entry[1], false, true);

            // Child indices follow creation order, so the title-only entry uses three slots
            // instead of four.
            setBounds(buttonInterface, 0,yPosTextButtons,indexButtons++, smallBg);
            setBounds(hoveredButton, 0,yPosTextButtons,indexButtons++, smallBg);
            if (!justTitle)
                setBounds(spriteIdRank, 114, yPosTextButtons+4, indexButtons++, smallBg);
            setBounds(textId, 13, yPosTextButtons+6,indexButtons++, smallBg);

            // The arrow sits 3 px below each button: ranks get 3, 27, ..., 171, and the membership
            // entry gets 192 + 4 + 3 = 199.
            buttonYPositions[entryIndex++] = (yPosTextButtons)+3;

            yPosTextButtons+=24;
        }
        // Stored only after every entry is placed; showBenefits skips moving the arrow while this
        // is still null.
        rankOffsets = buttonYPositions;

        // 150 children are 50 rows of bar, description and value, with ids 24635 + 3r, + 1 and +
        // 2, so the last value id is 24784, the bound showBenefits hides up to. The row count must
        // stay at least the longest rank list in benefitText (Royal, 24 rows).
        setChildren(150, innerScroll);

        int scrollIdRank = 24635;
        boolean alternate = false;
        int yPosTextScroll = 0;

        int indexScroll = 0;

        for (int index = 0; index < 50; index++) {
            int bar = scrollIdRank++;
            int description = scrollIdRank++;
            int value = scrollIdRank++;
            // Bar sprites alternate 1, 2, 1, ... by row.
            int barSprite = alternate ? 2 : 1;

            addSprite(bar, barSprite,"Interfaces/credits/BAR");
            addText(description, "", fonts, 0, 16563225, false, true);
            addText(value, "", fonts, 0, 16563225, false, true);
            // Rows are 33 px tall. showBenefits recomputes description and value y with the same
            // 33 px step, so both places must change together.
            setBounds(bar, 0,yPosTextScroll,indexScroll++, innerScroll);
            setBounds(description, 5,yPosTextScroll+10,indexScroll++, innerScroll);
            setBounds(value, 105, yPosTextScroll+5, indexScroll++, innerScroll);
            yPosTextScroll+=33;
            alternate = !alternate;
        }

        innerScroll.width = 271;
        innerScroll.height = 214;
        // 50 x 33 = 1650 here; showBenefits replaces it based on how many rows it shows.
        innerScroll.scrollHeight = yPosTextScroll;

        int nextLineId = 25210;
        yPosTextScroll = 0;
        indexScroll = 0;

        // 20 lines, ids 25210 to 25229, 16 px apart. showBenefits re-places them 13 px apart at x
        // 135, so these positions last only until its first call. The membership text has 18
        // lines, within the 20.
        setChildren(20, textContainer);
        for (int index = 0; index < 20; index++) {
            int line = nextLineId++;
            addText(line, "", fonts, 0, 16563225, true, true);
            setBounds(line, 143, yPosTextScroll+5, indexScroll++, textContainer);
            yPosTextScroll+=16;
        }

        // Copies the size of 20111 so either list fills the same frame slot when swapped.
        textContainer.width = innerScroll.width;
        textContainer.height = innerScroll.height;
        textContainer.scrollHeight = yPosTextScroll;
        // 22739 is the membership entry's button, so the panel opens on the text list. rankOffsets
        // is already set, so the arrow moves to the last entry.
        showBenefits(22739);
    }

    /**
     * Swaps root child 8 to the panel for tab and selects its button. Tabs 0 to 2 (General,
     * Equipment, Cosmetics) all show item panel 23430 and select 23424 + tab. Tab 3 shows the
     * credits tab 23433 with button 23427, and tab 4 shows benefits panel 20110 with button 20109.
     * A tab below 0 or above 4 throws ArrayIndexOutOfBoundsException on tabsId.
     */
    public static void selectTab(int tab) {
        Widget mainFrame = widgets[23420];
        int[] tabsId = new int[] { 23430,23430,23430,23433, 20110};
        int[] subTabsId = new int[] { 20109};

        mainFrame.childIds[8] = tabsId[tab];
        selectButton(widgets[tab > 3 ? subTabsId[tab-4] : tab+23424]);
    }

    //Fills the benefit list for the clicked rank button; any other button shows the membership text
    public static void showBenefits(int buttonId) {
        // Five ids per entry from 22699: 22699 gives 0, 22734 (Royal) gives 7, and 22739 gives 8.
        int rank = (buttonId - 22699) / 5;
        // Only 0 to benefitText.length - 2 (0 to 7) count as ranks. 8, the membership index
        // itself, and anything outside fall through to the text list.
        boolean justText = !(benefitText.length - 1 > rank && rank >= 0);
        String[][] lines = benefitText[justText ? benefitText.length - 1 : rank];
        // The layouts differ in stride and columns. The rank list uses three ids per row (bar,
        // description, value), skips the bar via textOffset 1 and fills two columns; the text list
        // uses one id per line and one column. childIndex steps the same way, so it points at the
        // row's bar child in 20111 or the line's child in 20116.
        int step = justText ? 1 : 3;
        int textOffset = justText ? 0 : 1;
        int columns = justText ? 1 : 2;
        int container = justText ? 20116 : 20111;
        int childIndex = 0;
        int textId = justText ? 25210 : 24635;
        // Row r of the rank list writes ids 24636 + 3r and 24637 + 3r, and line r of the text list
        // writes 25210 + r.
        for (int row = 0; row < lines.length; row++) {
            String[] line = lines[row];
            for (int column = 0; column < columns; column++) {
                // Unhidden first because an earlier call may have hidden this row while showing a
                // shorter list.
                widgets[textOffset + textId + column].hidden = false;
                updateText(textOffset + textId + column, line[column]);
                if (!justText) {
                    // A value containing a backslash followed by n marks a two-line text and is
                    // placed 6 px into its 33 px row instead of 11. childIndex + column + 1 is the
                    // description child for column 0 and the value child for column 1.
                    widgets[container].childY[childIndex + (column + 1)] = row * 33 + (line[column].contains("\\n") ? 6 : 11);
                    // Every value column sits at x 103, except in the first row, which is
                    // rewritten just below.
                    widgets[container].childX[childIndex + 2] = 103;
                    // Only row 0, the rank icon tag and its credit requirement, gets the centred
                    // header layout.
                    if (row != 0) {
                        continue;
                    }
                    // Header layout: description at x 67, y 8 and value at x 150, both centred.
                    // Row 0 always maps to the same two widgets, 24636 and 24637, so centring them
                    // does not affect other rows.
                    widgets[container].childX[childIndex + 1] = 67;
                    widgets[container].childX[childIndex + 2] = 150;
                    widgets[textOffset + textId + column].centerText = true;
                    widgets[container].childY[childIndex + 1] = 8;
                } else {
                    widgets[container].childX[childIndex] = 135;
                    widgets[container].childY[childIndex] = childIndex == 0 ? 5 : 5 + row * 13;
                }
            }
            childIndex += step;
            textId += step;
        }

        // Hides every remaining row up to the last one built: 24782 is the last rank row (hiding
        // 24783 and 24784) and 25229 the last text line. Example: Premium's 13 rows leave textId
        // at 24635 + 39 = 24674, so rows 13 to 49 are hidden.
        for (; textId <= (justText ? 25229 : 24784); textId += step) {
            for (int column = 0; column < columns; column++) {
                widgets[textId + textOffset + column].hidden = true;
            }
        }
        // Puts the chosen list into frame child slot 1, set up in buildBenefitsPanel.
        widgets[20110].childIds[1] = container;
        if (!justText) {
            int scrollHeight;
            // Scroll height is the content height at 33 px per rank row. When that is less than
            // the list height (214), it becomes that height plus one. Example: Premium's 13 rows
            // give 429.
            if ((scrollHeight = lines.length * 33) < widgets[container].height) {
                scrollHeight = widgets[container].height + 1;
            }
            widgets[container].scrollHeight = scrollHeight;
        } else {
            int scrollHeight;
            // Text-list content is 9 px plus 13 px per line, so the membership text's 18 lines
            // give 243, above the 214 px height.
            if ((scrollHeight = 9 + lines.length * 13) < widgets[container].height) {
                scrollHeight = widgets[container].height + 1;
            }
            widgets[container].scrollHeight = scrollHeight;
        }
        // rankOffsets is null until buildBenefitsPanel has placed the buttons. A rank at or past
        // the end, or below 0, points the arrow at the last entry, the membership row.
        if (rankOffsets != null) {
            widgets[20113].childY[0] = rankOffsets[rankOffsets.length <= rank || rank < 0 ? rankOffsets.length - 1 : rank];
        }
    }

    /**
     * Each entry is {title, text colour, rank icon sprite index}, and a negative index marks the
     * title-only membership entry. That entry must stay last, since showBenefits treats the last
     * benefitText block and the last rankOffsets value as the membership. The order must match
     * benefitText.
     */
    private static Object[][] rankData = {
            {"Premium", 15144982, 4},
            {"Super", 26623, 9},
            {"Respected", 372790, 0},
            {"Legendary", 14244351, 8},
            {"Master", 14728459, 10},
            {"Ultimate", 1315860, 12},
            {"Diamond", 643046, 0},
            {"Royal", 0x800020, 1},
            {"What is a membership?", 16563225, -1}
    };

    /**
     * One block per rankData entry, in the same order. Rank blocks hold {label, value} rows, the
     * first being the rank icon tag and credit requirement; the last block holds one-string lines
     * for the text list. rankData is declared above because static fields initialize in order and
     * this array reads rankData[0][2] for the first tag.
     */
    private static String[][][] benefitText = new String[][][] {
        //Premium
        {
                {"@cr"+rankData[0][2]+"@", "Use a membership bond & reach \\n@gre@0 @end@`total credits spent`."},
                {"@red@Quick Banking", "Quick-access your bank by typing\\n!bank or pressing ctrl+b."},
                {"@red@Donator Island", "Enter the donator island through\\nthe portal at home or type !di."},
                {"@red@Godwars Caves", "No killcount needed to enter the\\nGodWars rooms."},
                {"Gear System","Increased to @gre@8 @end@gear slots."},
                {"Trading Post", "Increased to @gre@5 @end@offer slots."},
                {"Special Altar", "You may restore your special\\nevery @gre@60 @end@seconds."},
                {"Special Recharge", "@gre@60% @end@special recharge upon\\nkilling a player in Edgeville."},
                {"Yell Timer", "You may yell once every @gre@30\\nseconds."},
                {"Drop rate", "No perk as a premium"},
                {"PK Drops Buff", "No perk as a premium"},
                {"Prayer drain", "No perk as a premium"},
                {"PK Rewards", "No perk as a premium"}
        },
        //Super

        {
                {"@cr10@", "Use a membership bond & reach \\n@gre@500 @end@`total credits spent`."},
                {"@red@Blacklist", "Ability to blacklist @gre@5 @end@players\\ninstead of 2 in Edgeville."},
                {"@red@Obelisk", "Ability to set a destination."},
                {"@red@Quick Banking", "Quick-access your bank by typing\\n!bank or pressing ctrl+b."},
                {"@red@Donator Island", "Enter the donator island through\\nthe portal at home or type !di."},
                {"@red@Godwars Caves", "No killcount needed to enter the\\nGodWars rooms."},
                {"Gear System","Increased to @gre@10 @end@gear slots."},
                {"Trading Post", "Increased to @gre@6 @end@offer slots."},
                {"Special Altar", "You may restore your special\\nevery @gre@60 @end@seconds."},
                {"Special Recharge", "@gre@70% @end@special recharge upon\\nkilling a player in Edgeville."},
                {"Yell Timer", "You may yell once every @gre@25\\nseconds."},
                {"Drop rate", "Increased drop rate of @gre@5%@end@."},
                {"PK Drops Buff", "No perk as a super"},
                {"Prayer drain", "No perk as a super"},
                {"PK Rewards", "No perk as a super"}

        },
        //Respected
        {
                {"@cr7@", "Use a membership bond & reach \\n@gre@2.500 @end@`total credits spent`."},
                {"@red@Vengeance other", "Ability to use this spell."},
                {"@red@Blacklist", "Ability to blacklist @gre@5 @end@players\\ninstead of 2 in Edgeville."},
                {"@red@Obelisk", "Ability to set a destination."},
                {"@red@Quick Banking", "Quick-access your bank by typing\\n!bank or pressing ctrl+b."},
                {"@red@Donator Island", "Enter the donator island through\\nthe portal at home or type !di."},
                {"@red@Godwars Caves", "No killcount needed to enter the\\nGodWars rooms."},
                {"Gear System","Increased to @gre@12 @end@gear slots."},
                {"Trading Post", "Increased to @gre@8 @end@offer slots."},
                {"Special Altar", "You may restore your special\\nevery @gre@45 @end@seconds."},
                {"Special Recharge", "@gre@80% @end@special recharge upon\\nkilling a player in Edgeville."},
                {"Yell Timer", "You may yell once every @gre@20\\nseconds."},
                {"Drop rate", "Increased drop rate of @gre@10%@end@."},
                {"PK Drops Buff", "No perk as respected"},
                {"Prayer drain", "No perk as respected"},
                {"PK Rewards", "No perk as respected"}

        },
        //Legendary
        {
                {"@cr9@", "Use a membership bond & reach \\n@gre@10.000 @end@`total credits spent`."},
                {"@red@Woolly hat", "You will receive this gift by\\ntalking to the Town crier."},
                {"@red@Vengeance other", "Ability to use this spell."},
                {"@red@Blacklist", "Ability to blacklist @gre@5 @end@players\\ninstead of 2 in Edgeville."},
                {"@red@Obelisk", "Ability to set a destination."},
                {"@red@Quick Banking", "Quick-access your bank by typing\\n!bank or pressing ctrl+b."},
                {"@red@Donator Island", "Enter the donator island through\\nthe portal at home or type !di."},
                {"@red@Godwars Caves", "No killcount needed to enter the\\nGodWars rooms."},
                {"Gear System","Increased to @gre@14 @end@gear slots."},
                {"Trading Post", "Increased to @gre@10 @end@offer slots."},
                {"Special Altar", "You may restore your special\\nevery @gre@30 @end@seconds."},
                {"Special Recharge", "@gre@90% @end@special recharge upon\\nkilling a player in Edgeville."},
                {"Yell Timer", "You may yell once every @gre@15\\nseconds."},
                {"Drop rate", "Increased drop rate of @gre@15%@end@."},
                {"PK Drops Buff", "The gp reward for\\nkills increase by @gre@25%@end@."},
                {"Prayer drain", "Outside the Wilderness the\\nprayer drain slows down by @gre@x1.5@end@."},
                {"PK Rewards", "You need @gre@5 @end@less kills to receive\\na Red & Purple casket"}

        },
        //Master
        {
                {"@cr11@", "Use a membership bond & reach \\n@gre@15.000 @end@`total credits spent`."},
                {"@red@Mask of balance", "You will receive this gift by\\ntalking to the Town crier."},
                {"@red@Master Area", "Ability to use the objects at !mdi."},
                {"@red@Woolly hat", "You will receive this gift by\\ntalking to the Town crier."},
                {"@red@Vengeance other", "Ability to use this spell."},
                {"@red@Blacklist", "Ability to blacklist @gre@5 @end@players\\ninstead of 2 in Edgeville."},
                {"@red@Obelisk", "Ability to set a destination."},
                {"@red@Quick Banking", "Quick-access your bank by typing\\n!bank or pressing ctrl+b."},
                {"@red@Donator Island", "Enter the donator island through\\nthe portal at home or type !di."},
                {"@red@Godwars Caves", "No killcount needed to enter the\\nGodWars rooms."},
                {"Gear System","Increased to @gre@16 @end@gear slots."},
                {"Trading Post", "Increased to @gre@12 @end@offer slots."},
                {"Special Altar", "You may restore your special\\nevery @gre@30 @end@seconds."},
                {"Special Recharge", "@gre@100% @end@special recharge upon\\nkilling a player in Edgeville."},
                {"Yell Timer", "You may yell once every @gre@10\\nseconds."},
                {"Drop rate", "Increased drop rate of @gre@20%@end@."},
                {"PK Drops Buff", "The gp reward for\\nkills increase by @gre@50%@end@."},
                {"Prayer drain", "Outside the Wilderness the\\nprayer drain slows down by @gre@x2@end@."},
                {"PK Rewards", "You need @gre@10 @end@less kills to receive\\na Red & Purple casket"}

        },
        //Ultimate
        {
                {"@cr13@", "Use a membership bond & reach \\n@gre@25.000 @end@`total credits spent`."},
                {"@red@Protect system", "You may protect an extra\\nuntradeable item on death."},
                {"@red@WoM Santa hat", "You will receive this gift by\\ntalking to the Town crier."},
                {"@red@Mask of balance", "You will receive this gift by\\ntalking to the Town crier."},
                {"@red@Master Area", "Ability to use the objects at !mdi."},
                {"@red@Woolly hat", "You will receive this gift by\\ntalking to the Town crier."},
                {"@red@Vengeance other", "Ability to use this spell."},
                {"@red@Blacklist", "Ability to blacklist @gre@5 @end@players\\ninstead of 2 in Edgeville."},
                {"@red@Obelisk", "Ability to set a destination."},
                {"@red@Quick Banking", "Quick-access your bank by typing\\n!bank or pressing ctrl+b."},
                {"@red@Donator Island", "Enter the donator island through\\nthe portal at home or type !di."},
                {"@red@Godwars Caves", "No killcount needed to enter the\\nGodWars rooms."},
                {"Gear System","Increased to @gre@18 @end@gear slots."},
                {"Trading Post", "Increased to @gre@14 @end@offer slots."},
                {"Special Altar", "You may restore your special\\n@gre@instantly."},
                {"Special Recharge", "@gre@100% @end@special recharge upon\\nkilling a player in Edgeville."},
                {"Yell Timer", "You may yell @gre@without a limit@end@."},
                {"Drop rate", "Increased drop rate of @gre@30%@end@."},
                {"PK Drops Buff", "The gp reward for\\nkills increase by @gre@100%@end@."},
                {"Prayer drain", "Outside the Wilderness the\\nprayer drain slows down by @gre@x2.5@end@."},
                {"PK Rewards", "You need @gre@15@end@ less kills to receive\\na Red & Purple casket"}

        },
        //Diamond
        {
                {"@cr14@", "Use a membership bond & reach \\n@gre@50.000 @end@`total credits spent`."},
                {"@red@TokHaar-Kal", "You will receive this gift by\\ntalking to the Town crier."},
                {"@red@Protect system", "You may protect an extra\\nuntradeable item on death."},
                {"@red@WoM Santa hat", "You will receive this gift by\\ntalking to the Town crier."},
                {"@red@Mask of balance", "You will receive this gift by\\ntalking to the Town crier."},
                {"@red@Master Area", "Ability to use the objects at !mdi."},
                {"@red@Woolly hat", "You will receive this gift by\\ntalking to the Town crier."},
                {"@red@Vengeance other", "Ability to use this spell."},
                {"@red@Blacklist", "Ability to blacklist @gre@5 @end@players\\ninstead of 2 in Edgeville."},
                {"@red@Obelisk", "Ability to set a destination."},
                {"@red@Quick Banking", "Quick-access your bank by typing\\n!bank or pressing ctrl+b."},
                {"@red@Donator Island", "Enter the donator island through\\nthe portal at home or type !di."},
                {"@red@Godwars Caves", "No killcount needed to enter the\\nGodWars rooms."},
                {"Gear System","Increased to @gre@20 @end@gear slots."},
                {"Trading Post", "Increased to @gre@20 @end@offer slots."},
                {"Special Altar", "You may restore your special\\n@gre@instantly@end@."},
                {"Special Recharge", "@gre@100% @end@special recharge upon\\nkilling a player in Edgeville."},
                {"Yell Timer", "You may yell @gre@without a limit@end@."},
                {"Drop rate", "Increased drop rate of @gre@35%@end@."},
                {"PK Drops Buff", "The gp reward for\\nkills increase by @gre@200%@end@."},
                {"Prayer drain", "Outside the Wilderness the\\nprayer drain slows down by @gre@x3@end@."},
                {"PK Rewards", "You need @gre@19 @end@less kills to receive\\na Red & Purple casket"}

        },
        //Royal
        {
                {"@cr15@", "Use a membership bond & reach \\n@gre@100.000 @end@`total credits spent`."},
                {"@red@Servant pet", "You will receive this gift by\\ntalking to the Town crier."},
                {"@red@Royal outfit", "You will receive this gift by\\ntalking to the Town crier."},
                {"@red@TokHaar-Kal", "You will receive this gift by\\ntalking to the Town crier."},
                {"@red@Protect system", "You may protect an extra\\nuntradeable item on death."},
                {"@red@WoM Santa hat", "You will receive this gift by\\ntalking to the Town crier."},
                {"@red@Mask of balance", "You will receive this gift by\\ntalking to the Town crier."},
                {"@red@Master Area", "Ability to use the objects at !mdi."},
                {"@red@Woolly hat", "You will receive this gift by\\ntalking to the Town crier."},
                {"@red@Vengeance other", "Ability to use this spell."},
                {"@red@Blacklist", "Ability to blacklist @gre@5 @end@players\\ninstead of 2 in Edgeville."},
                {"@red@Obelisk", "Ability to set a destination."},
                {"@red@Quick Banking", "Quick-access your bank by typing\\n!bank or pressing ctrl+b."},
                {"@red@Donator Island", "Enter the donator island through\\nthe portal at home or type !di."},
                {"@red@Godwars Caves", "No killcount needed to enter the\\nGodWars rooms."},
                {"Gear System","Increased to @gre@20 @end@gear slots."},
                {"Trading Post", "Increased to @gre@20 @end@offer slots."},
                {"Special Altar", "You may restore your special\\n@gre@instantly@end@."},
                {"Special Recharge", "@gre@100% @end@special recharge upon\\nkilling a player in Edgeville."},
                {"Yell Timer", "You may yell @gre@without a limit@end@."},
                {"Drop rate", "Increased drop rate of @gre@40%@end@."},
                {"PK Drops Buff", "The gp reward for\\nkills increase by @gre@300%@end@."},
                {"Prayer drain", "Outside the Wilderness the\\nprayer drain slows down by @gre@x4@end@."},
                {"PK Rewards", "You need @gre@19 @end@less kills to receive\\na Red & Purple casket"}

        },
        //What is a membership?
        {
                {"How can I become one?\\bold"},
                {"You need a membership bond in order to become"},
                {"a sponsor rank (premium, super, respected etc.)"},
                {"You can find this in the general tab above."},
                {""},
                {"How long will I be a sponsor?\\bold"},
                {"The membership system consists of days just like"},
                {"OSRS's member system. With the membership bond"},
                {"you don't get a higher sponsor rank. You only"},
                {"activate your sponsor rank for a certain period."},
                {""},
                {"How do I get a higher sponsor rank?\\bold"},
                {"Your rank is based on your 'total credits spent'."},
                {"You can view this in your profile tab. You can"},
                {"increase this by donating or opening 100 credits"},
                {"scrolls, BUT the moment you purchase 100 credits"},
                {"scrolls from the credits store instead of from"},
                {"players, your 'total credits spent' will decrease."}
        }
    };

}
