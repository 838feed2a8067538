/*
 * React Native module whose promise methods probe the device: they run shell commands, match the
 * build fingerprint, parse mount output, look up installed packages and open file paths. Every
 * list argument arrives from JavaScript as one Base64 string of comma-separated entries, which
 * decodeEntries unpacks before matching. Each method resolves a fixed literal or a boolean, chosen
 * by whether any entry or command matched. A method rejects only when an exception escapes its
 * inner handling, such as malformed Base64 or a short mount line. Calls share no state beyond the
 * context used for package lookups.
 */
package com.lorvelix.utils.deviceCheck;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class NetworkHelper extends ReactContextBaseJavaModule {

    private final Context mContext;
    private static ReactApplicationContext reactContext;

    /**
     * letterU, letterT and letterS are joined at run time to build the command names that
     * readMountLines and processMessage run.
     */
    private static String letterU = "u";
    private static String letterT = "t";
    private static String letterS = "s";
    private static String letterG = "g";

    NetworkHelper(ReactApplicationContext context) {
        super(context);
        mContext = context;
    }

    @Override
    public String getName() {
        return "NetworkHelper";
    }

    /**
     * Runs the mount command and reads its whole output as one token through the \A delimiter,
     * then splits it into lines. It returns null when the command can't start or prints nothing.
     * The callers' loops then throw NullPointerException, and their catch turns that into a
     * rejection.
     */
    private String[] readMountLines() {
        try {
            String command = "mo" + letterU + "n" + letterT;
            final Process process = Runtime.getRuntime().exec(command);
            try {
                final InputStream is = process.getInputStream();
                if (is == null) {
                    return null;
                }
                return new Scanner(is).useDelimiter("\\A").next().split("\n");
            } finally {
                // Also closes the process's streams.
                process.destroy();
            }
        } catch (final IOException | NoSuchElementException e) {
            return null;
        }
    }

    /**
     * Base64-decodes the argument into text using the platform default charset and splits it on
     * commas, so an encoded "a,b" gives the entries a and b. Malformed Base64 throws
     * IllegalArgumentException, which the calling method's catch turns into a rejection.
     */
    private String[] decodeEntries(String input) {
        byte[] decodedBytes = Base64.getDecoder().decode(input);
        String decoded = new String(decodedBytes);
        return decoded.split(",");
    }

    private String[] decodeItems(String input) {
        byte[] decodedBytes = Base64.getDecoder().decode(input);
        String decoded = new String(decodedBytes);
        return decoded.split(",");
    }

    /**
     * Resolves "elf_git" when the su command starts and can be waited on. It keeps "r600_v" when
     * starting it throws, as when no such binary is found. The exit value is read but never
     * changes the result.
     */
    @ReactMethod
    public void processMessage(Promise promise) {
        try {
            String result = "r600_v";
            try {
                final Process process = Runtime.getRuntime().exec(letterS + letterU);
                // Nothing is written to it; closed, so the shell ends instead of waiting for input.
                process.getOutputStream().close();
                // Blocks the calling thread until the process exits.
                process.waitFor();
                process.exitValue();
                result = "elf_git";
            } catch (final Exception e) {}
            promise.resolve(result);
        } catch (Exception e) {
            promise.reject("pl no ", e.getMessage());
        }
    }

    /**
     * Resolves false if the get_global command starts and finishes, and true if starting or
     * waiting on it throws. Its exit value plays no part.
     */
    @ReactMethod
    public void inMap(Promise promise) {
        try {
            boolean result = true;
            try {                
                String command = "get_global";
                final Process process = Runtime.getRuntime().exec(command);
                process.waitFor();
                process.exitValue();
                result = false;
            } catch (final Exception e) {}
            
            promise.resolve(result);
        } catch (Exception e) {
            promise.reject("pl no ", e.getMessage());
        }
    }
    
    /**
     * Resolves "portion" when any decoded keyword occurs in the lowercased Build.FINGERPRINT,
     * otherwise "glum_por". Keywords are not lowercased, so only lowercase keywords can match. For
     * example, a fingerprint ending in :user/release-keys contains the keyword release.
     */
    @ReactMethod
    public void stopInvoice(String userdebugKeywords, Promise promise) {
        try {
            String result = "glum_por";
            String[] userdebugKeywordsArray = decodeEntries(userdebugKeywords);
            String buildFingerprint = Build.FINGERPRINT;

            for (String keyword : userdebugKeywordsArray) {
                if (buildFingerprint.toLowerCase().contains(keyword)) {
                    result = "portion";
                }
            }
            promise.resolve(result);
        } 
        catch (Exception e) {
            promise.reject("acc to list ", e);
        }
    }

    /**
     * Resolves false when some mount line's third field equals one of the decoded mount points,
     * ignoring case, and the second entry of its option list, split on "/,,", equals "tip".
     * Otherwise it resolves true.
     */
    @ReactMethod
    public void refreshRole(String mountPointNames, Promise promise) {
        try {
            boolean result = true;

            String[] mountPointList = decodeEntries(mountPointNames);
            String[] mountInfos = readMountLines();
            for (final String mountInfo : mountInfos) {
                final String[] mountExpl = mountInfo.split(" ");
                // Fields are split on single spaces. For "/dev/block/dm-0 on /system type ext4
                // (ro,seclabel)", index 2 is /system and index 5 is (ro,seclabel). A line with
                // fewer than six fields throws ArrayIndexOutOfBoundsException, which rejects the
                // whole call.
                final String mountPoint = mountExpl[2];
                String mountType = mountExpl[5];
                for (String mountPointName : mountPointList) {
                    if (mountPoint.equalsIgnoreCase(mountPointName)) {
                        mountType = mountType.replace("(", "");
                        mountType = mountType.replace(")", "");
                        String[] mountDetails = mountType.split(",");
                        // For (ro,seclabel) this picks seclabel. An option list with a single
                        // entry throws here.
                        mountType = mountDetails[1];
                        String[] mountPermissions = mountType.split("/,,");
                        for (String perm : mountPermissions) {
                            if (perm.equalsIgnoreCase("tip")) {
                                result = false;
                            }
                        }
                    }
                }
            }
            promise.resolve(result);
        }  catch (Exception e) {
            promise.reject("user not login ", e.getMessage());
        }
    }

    /**
     * Walks the mount lines the same way as refreshRole but checks the first option. The result
     * becomes "GUyc3VsY29t" when a listed mount point's first option is rw, and otherwise stays
     * "GVyc3UsY29t".
     */
    @ReactMethod
    public void saveMessage(String mountPointNames, Promise promise) {
        try {
            String result = "GVyc3UsY29t";

            String[] mountPointList = decodeEntries(mountPointNames);
            String[] mountInfos = readMountLines();
            for (final String mountInfo : mountInfos) {
                final String[] mountExpl = mountInfo.split(" ");
                final String mountPoint = mountExpl[2];
                String mountType = mountExpl[5];
                
                for (String mountPointName : mountPointList) {
                    if (mountPoint.equalsIgnoreCase(mountPointName)) {
                        mountType = mountType.replace("(", "");
                        mountType = mountType.replace(")", "");
                        String[] mountDetails = mountType.split(",");
                        // For (rw,seclabel) this yields rw. Splitting it again on commas gives the
                        // single entry rw, which matches.
                        mountType = mountDetails[0];
                        String[] mountPermissions = mountType.split(",");
                        for (String perm : mountPermissions) {
                            if (perm.equalsIgnoreCase("rw")) {
                                result = "GUyc3VsY29t";
                            }
                        }
                    }
                }
            }
            promise.resolve(result);
        } catch (Exception e) {
            promise.reject("user not login ", e.getMessage());
        }
    }

    /**
     * Resolves false if any decoded package name is installed and true if none is. A missing
     * package raises NameNotFoundException, which counts only as no match.
     */
    @ReactMethod
    public void setItem(String packageNames, Promise promise) {
        try {
            boolean status = true;
            String[] packageList = decodeEntries(packageNames);
            final PackageManager pm = mContext.getPackageManager();
            for (String packageName : packageList) {
                try {
                    pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
                    status = false;
                } catch (PackageManager.NameNotFoundException ignored) {}
            }
            promise.resolve(status);
        } catch (Exception e) {
            promise.reject("hurl1xmtblezlzsh handle ", e);
        }
    }

    /**
     * Performs the same package lookup as setItem with no extra flags. It resolves
     * "L3N5c3TllpS94Y" when any package is found and "L3N5c3TllbS94Y" otherwise.
     */
    @ReactMethod
    public void saveInvoice(String packageNames, Promise promise) {
        try {
            String status = "L3N5c3TllbS94Y";
            String[] packageList = decodeEntries(packageNames);
            final PackageManager pm = mContext.getPackageManager();
            for (String packageName : packageList) {
                try {
                    pm.getPackageInfo(packageName, 0);
                    status = "L3N5c3TllpS94Y";
                } catch (PackageManager.NameNotFoundException ignored) {}
            }

            promise.resolve(status);
        } catch (Exception e) {
            promise.reject("hurl1xmtblezlzsh handle ", e);
        }
    }

    /**
     * Resolves false if any decoded path can be opened for reading and true if none can. A missing
     * or unreadable path, or a directory, throws in the FileInputStream constructor and counts as
     * no match.
     */
    @ReactMethod
    public void buildTextSafely(String pathNames, Promise promise) {
        try {
            boolean status = true;
            String[] pathList = decodeEntries(pathNames);
            for (String path : pathList) {
                try {
                    File file = new File(path);
                    FileInputStream fis = new FileInputStream(file);
                    fis.close();
                    status = false;
                } catch (Exception e) {}
            }

            promise.resolve(status);
        } catch (Exception e) {
            promise.reject("lv ignore ", e);
        }
    }

    /**
     * Works like buildTextSafely but also reads one byte, so a path that opens but then fails on
     * read counts as no match. An empty file still counts as a match, because read returns -1
     * without throwing.
     */
    @ReactMethod
    public void restartResponse(String pathNames, Promise promise) {
        try {
            boolean status = true;
            String[] pathList = decodeEntries(pathNames);
            for (String path : pathList) {
                try {
                    File file = new File(path);

                    FileInputStream fis = new FileInputStream(file);
                    fis.read();
                    fis.close();
                    status = false;
                } catch (Exception e) {}
            }

            promise.resolve(status);
        } catch (Exception e) {
            promise.reject("lv yes ", e);
        }
    }
}
