/*
 * Keeps the app-wide printer state in static fields: one selected printer with its wrapped
 * connection, and a most-recent-first list capped at five by addRecentPrinter. Both are persisted
 * to the default SharedPreferences, each printer as a group of keys sharing a suffix
 * ("selectedPrinter" or a list index). savePrinters writes them, and loadPrinters or
 * loadSelectedPrinter read them back. Selection changes go through setSelectedPrinter, which moves
 * the old selection into the recent list, and the getters report "Unknown" when no printer or
 * value is present.
 */
package com.zebra.ds.webdriver.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zebra.ds.webdriver.android.comm.io.ClosingConnection;
import com.zebra.ds.webdriver.android.print.PrinterException;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrinterStore
{
    /**
     * Recreated whenever a different printer is selected or the selection is loaded from
     * preferences; getConnection hands out this shared instance.
     */
    private static ClosingConnection connection;
    private static List<DiscoveredPrinter> recentPrinters = new ArrayList();
    private static DiscoveredPrinter selectedPrinter;

    public static DiscoveredPrinter loadSelectedPrinter(final Context context)
    {
        // An in-memory selection always wins; preferences are read only while nothing is selected.
        if(selectedPrinter == null) {
            selectedPrinter = loadPrinter(PreferenceManager.getDefaultSharedPreferences(context), "selectedPrinter");

            if(selectedPrinter != null) {
                connection = new ClosingConnection(selectedPrinter.getConnection());
            }
        }

        return selectedPrinter;
    }

    private static DiscoveredPrinter loadPrinter(final SharedPreferences sharedPreferences,
                                                 final String key)
    {
        // The two lookups use opposite defaults, so a missing PrinterType key matches neither
        // branch and yields null. clearPrinterType relies on this to make an entry unloadable
        // while its other keys remain.
        if(sharedPreferences.getString("PrinterType" + key, "Bluetooth").equals("Network"))
        {
            // Network addresses are stored as host:port by savePrinterFields and split back here
            // into the host and a numeric port.
            String address = sharedPreferences.getString("PrinterAddress" + key, "");
            String[] hostAndPort = address.split(":");

            DiscoveredPrinter returnPrinter = new DiscoveredPrinterNetwork(hostAndPort[0], Integer.parseInt(hostAndPort[1]));
            returnPrinter.getDiscoveryDataMap().put("DNS_NAME", sharedPreferences.getString("PrinterName" + key, ""));
            returnPrinter.getDiscoveryDataMap().put("FIRMWARE_VER", sharedPreferences.getString("PrinterFirmware" + key, ""));
            returnPrinter.getDiscoveryDataMap().put("HARDWARE_ADDRESS", sharedPreferences.getString("PrinterHardware" + key, ""));
            returnPrinter.getDiscoveryDataMap().put("SYSTEM_NAME", sharedPreferences.getString("PrinterFriendlyName" + key, ""));
            returnPrinter.getDiscoveryDataMap().put("PRODUCT_NAME", sharedPreferences.getString("PrinterModel" + key, ""));
            returnPrinter.getDiscoveryDataMap().put("SERIAL_NUMBER", sharedPreferences.getString("PrinterSerialNumber" + key, ""));

            return returnPrinter;
        }
        else if(sharedPreferences.getString("PrinterType" + key, "Network").equals("Bluetooth")) {
            String address = sharedPreferences.getString("PrinterAddress" + key, "");
            String name = sharedPreferences.getString("PrinterName" + key, "");

            // For Bluetooth entries the stored PrinterName also becomes SYSTEM_NAME, matching how
            // savePrinterFields writes it.
            DiscoveredPrinter returnPrinter = new DiscoveredPrinterBluetooth(address, name);
            returnPrinter.getDiscoveryDataMap().put("SYSTEM_NAME", name);
            returnPrinter.getDiscoveryDataMap().put("FIRMWARE_VER", sharedPreferences.getString("PrinterFirmware" + key, ""));
            returnPrinter.getDiscoveryDataMap().put("HARDWARE_ADDRESS", sharedPreferences.getString("PrinterHardware" + key, ""));
            returnPrinter.getDiscoveryDataMap().put("PRODUCT_NAME", sharedPreferences.getString("PrinterModel" + key, ""));
            returnPrinter.getDiscoveryDataMap().put("SERIAL_NUMBER", sharedPreferences.getString("PrinterSerialNumber" + key, ""));

            return returnPrinter;
        }
        else {
            return null;
        }
    }

    public static String getFirmwareVersion()
    {
        // Null and empty values both count as absent, so the firmware is reported as "Unknown" in
        // either case.
        if (hasDiscoveryValue("FIRMWARE_VER")) {
            return selectedPrinter.getDiscoveryDataMap().get("FIRMWARE_VER");
        }
        return "Unknown";
    }

    public static String getPrinterType(final DiscoveredPrinter printer)
    {
        // Any printer that is neither Bluetooth nor network, including null, is reported as "USB".
        if(printer instanceof DiscoveredPrinterBluetooth)
            return "Bluetooth";
        else return (printer instanceof DiscoveredPrinterNetwork) ? "Network" : "USB";
    }

    public static void addRecentPrinter(final Context context,
                                        final DiscoveredPrinter printer)
    {
        // Any existing equal entry is removed first, so re-adding a printer moves it to the front
        // instead of duplicating it.
        removeRecentPrinter(context, printer);
        if(printer != null) {
            recentPrinters.add(0, printer);
            // Keeps at most five entries by dropping the oldest one from the end.
            if(recentPrinters.size() > 5) {
                recentPrinters.remove(recentPrinters.size() - 1);
            }
        }
    }

    private static void clearPrinterType(final Context context,
                                         final String key)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the type key is removed; loadPrinter returns null without it, which is enough to
        // hide the entry.
        preferences.edit().remove("PrinterType" + key).apply();
    }

    public static void addRecentPrinters(final Context context,
                                         final DiscoveredPrinter[] printers)
    {
        // Walks the array backwards because each add goes to the front: [A, B, C] is added as C,
        // B, A and ends up in the order A, B, C.
        for(int i = printers.length; i > 0; i--) {
            addRecentPrinter(context, printers[i - 1]);
        }
    }

    private static void savePrinterFields(final SharedPreferences.Editor editor,
                                          final DiscoveredPrinter printer,
                                          final String key)
    {
        // Printers that are neither network nor Bluetooth write no keys and so are not persisted.
        if(printer instanceof DiscoveredPrinterNetwork) {
            DiscoveredPrinterNetwork current = (DiscoveredPrinterNetwork)printer;
            // Stored as host:port, with the port taken from the PORT_NUMBER discovery value, in
            // the form loadPrinter splits apart.
            String address = current.address + ':' + current.getDiscoveryDataMap().get("PORT_NUMBER");
            editor.putString("PrinterAddress" + key, address);
            editor.putString("PrinterName" + key, current.getDiscoveryDataMap().get("DNS_NAME"));
            editor.putString("PrinterType" + key, "Network");
            editor.putString("PrinterFirmware" + key, current.getDiscoveryDataMap().get("FIRMWARE_VER"));
            editor.putString("PrinterHardware" + key, current.getDiscoveryDataMap().get("HARDWARE_ADDRESS"));
            editor.putString("PrinterFriendlyName" + key, current.getDiscoveryDataMap().get("SYSTEM_NAME"));
            editor.putString("PrinterModel" + key, current.getDiscoveryDataMap().get("PRODUCT_NAME"));
            editor.putString("PrinterSerialNumber" + key, current.getDiscoveryDataMap().get("SERIAL_NUMBER"));
        }
        else if(printer instanceof DiscoveredPrinterBluetooth) {
            DiscoveredPrinterBluetooth bluetoothPrinter = (DiscoveredPrinterBluetooth) printer;
            editor.putString("PrinterAddress" + key, bluetoothPrinter.address);
            // Bluetooth printers have no separate friendly-name key; their SYSTEM_NAME is kept
            // under PrinterName.
            editor.putString("PrinterName" + key, bluetoothPrinter.getDiscoveryDataMap().get("SYSTEM_NAME"));
            editor.putString("PrinterType" + key, "Bluetooth");
            editor.putString("PrinterFirmware" + key, bluetoothPrinter.getDiscoveryDataMap().get("FIRMWARE_VER"));
            editor.putString("PrinterHardware" + key, bluetoothPrinter.getDiscoveryDataMap().get("HARDWARE_ADDRESS"));
            editor.putString("PrinterModel" + key, bluetoothPrinter.getDiscoveryDataMap().get("PRODUCT_NAME"));
            editor.putString("PrinterSerialNumber" + key, bluetoothPrinter.getDiscoveryDataMap().get("SERIAL_NUMBER"));
        }
    }

    private static boolean isSamePrinter(final DiscoveredPrinter lhs,
                                         final DiscoveredPrinter rhs)
    {
        if((lhs == null) && (rhs != null))
            return false;
        if((lhs != null) && (rhs == null))
            return false;

        boolean isSameAddress = false;
        // Addresses are compared only when rhs is a Bluetooth printer, so network printers can
        // match only on serial number.
        if(rhs instanceof DiscoveredPrinterBluetooth)
            isSameAddress = lhs.address.equals(rhs.address);
        String sn1 = lhs.getDiscoveryDataMap().get("SERIAL_NUMBER");
        String sn2 = rhs.getDiscoveryDataMap().get("SERIAL_NUMBER");
        // Even with a matching address or serial, a Bluetooth printer and a network printer never
        // count as the same.
        boolean isSameType = getPrinterType(lhs).equals(getPrinterType(rhs));

        // the serial numbers are only compared when the addresses differ
        return (isSameAddress || (sn1 != null && sn1.equals(sn2))) && isSameType;
    }

    private static boolean hasDiscoveryValue(final String key)
    {
        return selectedPrinter != null
                && selectedPrinter.getDiscoveryDataMap().get(key) != null
                && !"".equals(selectedPrinter.getDiscoveryDataMap().get(key));
    }

    public static String getSystemName()
    {
        if(hasDiscoveryValue("SYSTEM_NAME")) {
            return selectedPrinter.getDiscoveryDataMap().get("SYSTEM_NAME");
        }
        return "Unknown";
    }

    public static void loadPrinters(Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Same lazy load as loadSelectedPrinter, followed by reading the recent list.
        if(selectedPrinter == null) {
            selectedPrinter = loadPrinter(sharedPreferences, "selectedPrinter");
            if(selectedPrinter != null) {
                connection = new ClosingConnection(selectedPrinter.getConnection());
            }
        }

        List<DiscoveredPrinter> list = new ArrayList();
        // Stops at the first index with no stored address. Entries whose type was cleared still
        // have an address, so the loop walks past them while loadPrinter returns null for them and
        // they are skipped.
        for(int i = 0; sharedPreferences.contains("PrinterAddress" + i); i++)
        {
            DiscoveredPrinter printer = loadPrinter(sharedPreferences, Integer.toString(i));
            if(printer != null) {
                list.add(printer);
            }
        }
        // Merges the stored printers into the in-memory list in their stored order, without
        // duplicating printers already held there.
        addRecentPrinters(context, list.toArray(new DiscoveredPrinter[list.size()]));
    }

    public static void setSelectedPrinter(final Context context,
                                          final DiscoveredPrinter printer)
    {
        // The new printer is taken out of the recent list so it is not listed twice.
        removeRecentPrinter(context, printer);
        boolean isSamePrinter = false;
        if(selectedPrinter != null) {
            // If the new printer differs from the current one, the current one moves to the front
            // of the recent list; passing null counts as different.
            isSamePrinter = isSamePrinter(printer, selectedPrinter);
            if(!isSamePrinter) {
                addRecentPrinter(context, selectedPrinter);
            }
        }

        selectedPrinter = printer;
        // Clearing the selection removes its type key so it no longer loads from preferences;
        // savePrinters writes nothing for a null selection.
        if(selectedPrinter == null) {
            clearPrinterType(context, "selectedPrinter");
        }
        else if(!isSamePrinter) {
            connection = new ClosingConnection(selectedPrinter.getConnection());
        }
    }

    private static String formatProductName(String str)
    {
        if((str == null) || (str.equals(""))) {
            str = "Unknown";
        }

        // Extracts the model from names starting with "ztc": "ZTC ZD420-203dpi ZPL" captures
        // "ZD420" and returns "Zebra ZD420". A name with no separator and further text after the
        // model, such as "ZTC ZD420", is returned unchanged.
        Matcher matcher = Pattern.compile("\\s*ztc\\s+(.+?)[\\-|\\s].+", Pattern.CASE_INSENSITIVE).matcher(str);
        if (matcher.find()) {
            return "Zebra " + matcher.group(1).trim();
        }

        return str;
    }

    public static String getSuggestedName()
    {
        // For the example name above this gives "zebra_zebra zd420"; with no selection it gives
        // "zebra_unknown".
        return "zebra_" + getProductName().toLowerCase(Locale.US);
    }

    public static void savePrinters(Context context)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The selected printer and the list entries use different key suffixes, so they never
        // overwrite each other.
        if(selectedPrinter != null) {
            savePrinterFields(editor, selectedPrinter, "selectedPrinter");
        }
        int index = 0;
        // Entries are written at indices 0 to n-1 in list order, so index 0 holds the most recent
        // printer.
        for(DiscoveredPrinter discoveredPrinter : recentPrinters){
            savePrinterFields(editor, discoveredPrinter, Integer.toString(index++));
        }
        // apply() writes the preferences asynchronously.
        editor.apply();
    }

    private static void removeRecentPrinter(final Context context,
                                            final DiscoveredPrinter printer)
    {
        if(printer != null)
        {
            // Only the first match is removed, and its in-memory list index is used as the
            // preference suffix to clear.
            for(int i = 0; i < recentPrinters.size(); i++)
            {
                if(isSamePrinter(recentPrinters.get(i), printer))
                {
                    recentPrinters.remove(i);
                    clearPrinterType(context, Integer.toString(i));
                    return;
                }
            }
        }
    }

    public static String getSelectedAddress()
    {
        // Reads through getSelectedPrinter, which returns the same static field that was just
        // checked.
        return selectedPrinter != null ? getSelectedPrinter().address : "Unknown";
    }

    public static String getHardwareAddress()
    {
        return hasDiscoveryValue("HARDWARE_ADDRESS") ? selectedPrinter.getDiscoveryDataMap().get("HARDWARE_ADDRESS") : "Unknown";
    }

    public static String getProductName()
    {
        // Unlike the other getters, this does not use hasDiscoveryValue; formatProductName itself
        // maps a null or empty name to "Unknown".
        return selectedPrinter != null ? formatProductName(selectedPrinter.getDiscoveryDataMap().get("PRODUCT_NAME")) : "Unknown";
    }

    public static ClosingConnection getConnection() throws PrinterException
    {
        // Throws PrinterException when nothing is selected or no connection has been created yet.
        if(selectedPrinter != null &&  connection != null)
        {
            return connection;
        }
        throw new PrinterException();
    }

    public static List<DiscoveredPrinter> getRecentPrinters()
    {
        // Returns the live static list, so changes made through it change the store's own state.
        return recentPrinters;
    }

    public static DiscoveredPrinter getSelectedPrinter()
    {
        return selectedPrinter;
    }

    public static String getSerialNumber()
    {
        return hasDiscoveryValue("SERIAL_NUMBER") ? selectedPrinter.getDiscoveryDataMap().get("SERIAL_NUMBER") : "Unknown";
    }
}
