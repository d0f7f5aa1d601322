/*
 * Turns chat-style spawn input into "::item <id> <amount>" commands and lists items that match a
 * search. Both lookups scan ItemDefinition in index order and skip any entry that is null, has no
 * name, or has both notedTemplateId and notedItemId above 0. isSpawnAllowed is checked once a name
 * matches, and a matched flag is kept so that an empty result can tell "nothing matched" apart
 * from "nothing spawnable". Output and errors go to the Consumer callbacks the caller supplies.
 */
package render;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * <p>Handles the in-game spawning of various items</p>
 */
public final class ItemSpawner {
    /**
     * Whether or not rules should be bypassed
     */
    public static boolean bypassRestrictions = false;

    /**
     * Opens the trade-post search in spawn view and emits "::spawn"; without a client instance it
     * does nothing.
     */
    public static void spawnHelp(Consumer output, Consumer error) {
        if (Client.instance == null)
            return;

       // A true result from meetsLevelRequirement blocks spawning.
       if(GameModeSelector.meetsLevelRequirement(Client.instance)) {
          error.accept("You may not spawn items due to your account mode.") ;
          return;
       }
        TradePostOffers.runSearch(Client.instance, "", SearchPrompt.SPAWN_VIEW);
        output.accept("::spawn");
    }

    /**
     * Accepts "<id> [amount]" or "<name words> [amount]" and emits "::item <id> <amount>", with
     * the amount defaulting to 1. Errors go to error, while exceptions in the lookup go only to
     * MusicPlayer.reportUnhandled.
     */
    public static void spawnItem(String input, int privilege, Consumer output, Consumer error) {
        if (Client.instance == null)
            return;

        if (GameModeSelector.meetsLevelRequirement(Client.instance)) {
            error.accept("You may not spawn items due to your account mode.");
            return;
        }

        String textArgument = input.trim();

        if (textArgument.isEmpty()) {
            spawnHelp(output, error);
            return;
        }

        // With limit 2, "dragon scimitar 5" splits into "dragon" and "scimitar 5"; only the first
        // word decides whether the input is an id.
        List<String> textArguments = splitArgs(textArgument, 2);

        if (textArguments.isEmpty()) {
            spawnHelp(output, error);
            return;
        }

        try {

            if (textArguments.get(0).matches("[0-9]+")) {
                // Digits that overflow an int fail parsing and return -1, which this check
                // reports; 0 is accepted.
                int itemId = parseId(textArguments.get(0));

                if (itemId < 0) {
                    error.accept("Item ID must be higher than 0, example command: ::item 5698 1");
                    return;
                }

                int itemAmount = parseAmount(textArguments, error);

                if (itemAmount < 0) {
                    return;
                }

                output.accept(buildItemCommand(itemId, itemAmount));
                return;
            }

            // Rebuilds the name from all words: "dragon scimitar 5" becomes "dragon_scimitar" with
            // amount "5"; when the last word is not all digits, every word goes into the name and
            // the amount defaults to 1.
            List<String> tokens = splitArgs(textArgument, -1);

            if (textArguments.size() <= tokens.size() && tokens.size() > 1) {
                String last = tokens.get(tokens.size() - 1);
                int amountTokenCount = 0;

                if (last.matches("[0-9]+")) {
                    amountTokenCount = 1;
                }

                StringBuilder itemName = new StringBuilder(textArgument.length());

                for (int i = 0; i < tokens.size() - amountTokenCount; i++) {
                    if (i != 0) {
                        itemName.append("_");
                    }

                    itemName.append(tokens.get(i));
                }

                if (amountTokenCount > 0) {
                    textArguments = Arrays.asList(itemName.toString(), last);
                } else {
                    textArguments = Arrays.asList(itemName.toString());
                }
            }

            int itemAmount = parseAmount(textArguments, error);

            if (itemAmount < 0) {
                return;
            }

            // Underscores turn back into spaces, so "dragon_scimitar" becomes the query "dragon
            // scimitar" after normalising.
            String query = StringUtil.normalize(textArguments.get(0).replace('_', ' '));
            int exactId = -1;
            int startsWithId = -1;
            int containsId = -1;
            boolean matched = false;

            // An exact name match beats a starts-with match, which beats a contains match; the
            // first spawnable exact match ends the scan, and the other two keep the first
            // spawnable index they find.
            for (int i = 0; i < ItemDefinition.itemDefinitions.length; i++) {
                ItemDefinition itemDef = ItemDefinition.getItem(i);
                if (itemDef == null || itemDef.name == null || (itemDef.notedTemplateId > 0 && itemDef.notedItemId > 0)) {
                    continue;
                }

                String name = StringUtil.normalize(itemDef.name);

                if (name.equals(query)) {
                    matched = true;

                    if (isSpawnAllowed(privilege, itemDef)) {
                        exactId = i;
                        break;
                    }

                    // An exact match that may not be spawned skips the starts-with and contains
                    // checks for this item.
                    continue;
                }

                if (name.startsWith(query) && startsWithId < 0) {
                    matched = true;

                    // This continue also skips the contains check for this item.
                    if (!isSpawnAllowed(privilege, itemDef)) {
                        continue;
                    }

                    startsWithId = i;
                }

                if (name.contains(query) && containsId < 0) {
                    matched = true;

                    if (isSpawnAllowed(privilege, itemDef)) {
                        containsId = i;
                    }
                }
            }

            if (exactId < 0) {
                exactId = startsWithId;
            }

            if (exactId < 0) {
                exactId = containsId;
            }

            // If no spawnable item was found, matched chooses between the two error messages and
            // no command is emitted.
            if (exactId < 0) {
                if (!matched) {
                    error.accept("No items matched for query: <col=255>" + query);
                } else {
                    error.accept("No spawnable items matched for query: <col=255>" + query);
                }
            }

            if (exactId >= 0) {
                output.accept(buildItemCommand(exactId, itemAmount));
            }
        } catch (Exception e) {
            MusicPlayer.reportUnhandled("item spawn", e);
        }
    }

    /**
     * When bypassRestrictions is set everything is allowed; otherwise privilege 3 may spawn any
     * item, and every other privilege is refused items that TradePostOffers marks as highlighted.
     */
    static boolean isSpawnAllowed(int privilege, ItemDefinition itemDef) {
        if (bypassRestrictions)
            return true;

        if (privilege != 3 && TradePostOffers.isHighlighted(itemDef)) {
            return false;
        }
        return true;
    }

    public static void searchItems(String input, int privilege, Consumer output) {
        try {
            // Takes the text after the first space, or the whole input if there is none, so
            // "::find rune_sword" searches for "rune sword".
            String query = StringUtil.normalize(input.substring(input.indexOf(" ") + 1).replace('_', ' '));
            List<String> results = new ArrayList(8);
            boolean matched = false;

            for (int i = 0; i < ItemDefinition.itemDefinitions.length; i++) {
                ItemDefinition itemDef = ItemDefinition.getItem(i);
                if (itemDef == null || itemDef.name == null || (itemDef.notedTemplateId > 0 && itemDef.notedItemId > 0)) {
                    continue;
                }

                String itemName = itemDef.name;
                // An item matches when its normalised name contains the query or when the query
                // equals its id as text.
                boolean itemMatches = StringUtil.normalize(itemName).contains(query) || query.equals(Integer.toString(itemDef.itemId));

                if (!itemMatches) {
                    continue;
                }

                matched = true;

                if (!isSpawnAllowed(privilege, itemDef)) {
                    continue;
                }

                boolean hasNotedVariant = itemDef.notedItemId > 0;

                // The unspawn marker only appears when the bypass or privilege 3 lets a
                // highlighted item through the check above.
                results.add("<col=255>- " + "<col=0>" + itemName + "</col>: " + "<col=255>" + itemDef.itemId +
                          (hasNotedVariant ? "</col> (noted: <col=255>" + itemDef.notedItemId + "</col>)" : "") + (TradePostOffers.isHighlighted(itemDef) ? "</col> [<col=13041664>unspawn</col>]" : ""));

                // At most 8 lines are emitted.
                if (results.size() == 8)
                    break;
            }

            if (results.isEmpty()) {
                if (matched) {
                    output.accept("No spawnable items matched for query: <col=255>" + query);
                } else {
                    output.accept("No items matched for query: <col=255>" + query);
                }
            } else {
                for (String result : results) {
                    output.accept(result);
                }
            }

        } catch (Exception e) {
            output.accept("Unknown error");
            e.printStackTrace();
        }
    }

    static String buildItemCommand(int itemId, int amount) {
        return "::item " + itemId + " " + amount;
    }

    /**
     * Returns the parsed value when it is 0 or more, and -1 when the text is negative or not a
     * number.
     */
    private static int parseId(String id) {
        try {
            int parsed = Integer.parseInt(id);
            return parsed >= 0 ? parsed : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int parseAmount(List<String> tokens, Consumer output) {
        // With no second token the amount is 1; a bad second token reports an error through the
        // given consumer and returns -1.
        int amount = tokens.size() > 1 ? parseId(tokens.get(1)) : 1;

        if (amount < 0) {
            output.accept("Amount must be higher than 0, example command: ::item <id/name> <amount>");
            return -1;
        }

        return amount;
    }

    /**
     * A limit of 0 or less splits on every space; blank pieces from repeated spaces are dropped,
     * so "a  b" gives two tokens.
     */
    private static List<String> splitArgs(String input, int limit) {
        String[] args = limit > 0 ? input.split(" ", limit) : input.split(" ");
        List<String> argList = new ArrayList(args.length);

        for (String arg : args) {
            arg = arg.trim();
            if (!arg.isEmpty()) {
                argList.add(arg);
            }
        }

        return argList;
    }
}
