/*
 * Static helpers for an Android host app: device capability checks for sensors and Bluetooth LE,
 * package and directory queries, file and directory creation and removal, and XML export of
 * contacts and photo paths read through the content resolver. Several methods take the current
 * Activity from TDPKitHelper.getActivity() instead of a Context argument. copyAssetIfNeccessary
 * ties one group together. checkIfNewVersion first compares the installed version code with the
 * one saved in the shared preferences file and records the new one. Then copyFile copies the
 * bundled data.zip into the files directory and unpackZip extracts it in place. A process-wide
 * atomic counter hands out increasing ids.
 */
package hk.com.belnozo.TDPKit;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlSerializer;

public class AegisUtility {

    /**
     * Preference key under which checkIfNewVersion saves the last seen version code, stored as a
     * decimal string and not as an int.
     */
    private static final String LAST_VERSION_CODE = "lastVersionCode";
    /**
     * Name of the shared preferences file that holds the saved version code.
     */
    public static final String PREFS_NAME = "iQoPreferences";

    private final static String TAG = "TDPKit_AegisUtility";

    /**
     * Starts at 0, so the first getID call returns 1. Being atomic, concurrent callers each get a
     * distinct value.
     */
    private static final AtomicInteger counter = new AtomicInteger(0);

    /**
     * Treats null, zero length and whitespace-only text alike: for example "  \t" trims to an
     * empty string and counts as empty. The trim test alone would also catch the zero-length case.
     */
    public static boolean isEmpty(String str)
    {
        if(str == null)
            return true;
        if(str.length()==0)
            return true;
        if(str.trim().length()==0) {
            return true;
        }
        return false;
    }
    /**
     * Matches sensorName exactly and case-sensitively against four labels, and any other label
     * returns false. sensorName must not be null because equals is called on it. A null context or
     * a missing SensorManager also returns false before any name is examined.
     */
    public static boolean isSensorAvailable(final Context context, final String sensorName)
    {
        if(context == null)
            return false;

        final SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        if(sensorManager == null)
            return false;

        if(sensorName.equals("Accelerometer") == true)
        {

            final Sensor gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if(gravitySensor != null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else if(sensorName.equals("Gyroscope") == true)
        {

            final Sensor gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if(gyroscopeSensor != null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else if(sensorName.equals("MotionService") == true) {
            // The game rotation vector is preferred. Without it, the accelerometer together with
            // the magnetic field sensor can still give orientation, so that pair also counts as
            // available.
            final Sensor gameRotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
            if(gameRotationSensor != null)
            {
                return true;
            }
            else {
                final Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                final Sensor magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                if(accelerometerSensor != null && magnetometerSensor != null)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
        else if(sensorName.equals("Magnetometer") == true) {

            // Requires both sensors, the same pair as the fallback above. A magnetic field sensor
            // alone reports false.
            final Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            final Sensor magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if(accelerometerSensor != null && magnetometerSensor != null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        return false;
    }
    /**
     * Takes the data directory from the package's ApplicationInfo. Returns an empty string for a
     * null context, and logs the stack trace if the package lookup fails.
     */
    public static String GetAppDir(final Context context)
    {
        if(context == null)
            return "";

        String appDir = "";
        final PackageManager manager = context.getPackageManager();
        try {
            final PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appDir = info.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Fallback when the lookup failed: the files directory sits directly inside the app's data
        // directory, so its parent gives the same folder.
        if(appDir.isEmpty())
        {
            appDir = context.getFilesDir().getParent();
        }

        return appDir;
    }

    /**
     * The uri argument is used as a package name. Installed means getPackageInfo returned
     * normally, and a NameNotFoundException means it is absent. The GET_ACTIVITIES flag only adds
     * detail to the returned info, which is discarded.
     */
    public static boolean appInstalledOrNot(final Context context, final String uri) {
        if(context == null)
            return false;

        final PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }
    /**
     * Builds one XML string shaped as Users/User with FirstName, LastName, Phones and Emails
     * children. It runs one query over all contacts and then three more queries per contact, keyed
     * by the contact's _ID. Reading contacts needs the READ_CONTACTS permission. Any exception is
     * printed and whatever the serializer has written so far is returned, so output can be cut off
     * mid-document.
     */
    public static String GetContacts()
    {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "Users");
            // The resolver comes from the Activity held by TDPKitHelper, not from a Context passed
            // in.
            ContentResolver contentResolver = TDPKitHelper.getActivity().getContentResolver();
            Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);


            // With no contacts the loop is skipped, giving an empty Users element.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    xmlSerializer.startTag("", "User");
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME));
                    // The two bound arguments restrict the data query to this contact's rows of
                    // the structured-name MIME type, sorted by given name.
                    String selectionArgs[] = {id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
                    // Query and loop for every structured name of the contact
                    Cursor names = TDPKitHelper.getActivity().getContentResolver().query(
                            ContactsContract.Data.CONTENT_URI, null,
                            ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                            selectionArgs,
                            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                    // Writes one FirstName/LastName pair per structured-name row. A contact with
                    // two such rows gets two pairs, and one with none gets no name elements at
                    // all. Null parts become empty elements.
                    while (names.moveToNext()) {
                        String firstName = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                        String lastName = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                        xmlSerializer.startTag("", "FirstName");
                        if (firstName != null) {
                            xmlSerializer.text(firstName);
                        }else{
                            xmlSerializer.text("");
                        }
                        xmlSerializer.endTag("", "FirstName");

                        xmlSerializer.startTag("", "LastName");
                        if (lastName != null) {
                            xmlSerializer.text(lastName);
                        }else{
                            xmlSerializer.text("");
                        }
                        xmlSerializer.endTag("", "LastName");
                    }
                    names.close();

                    // Query and loop for every phone number of the contact
                    xmlSerializer.startTag("", "Phones");
                    // Phone rows are matched by CONTACT_ID, so every number attached to the
                    // contact is listed.
                    Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);

                    while (phoneCursor.moveToNext()) {
                        String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        int typeI = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        xmlSerializer.startTag("","Phone");
                        xmlSerializer.startTag("","Title");
                        String type = "";
                        // Codes 1, 2 and 3 match Phone.TYPE_HOME, TYPE_MOBILE and TYPE_WORK in
                        // ContactsContract, with work written as OFFICES. Custom and all other
                        // types become OTHERS.
                        switch (typeI) {
                            case 1:
                                type = "HOME";
                                break;

                            case 2:
                                type = "MOBILE";
                                break;

                            case 3:
                                type = "OFFICES";
                                break;
                            default:
                                type = "OTHERS";
                                break;
                        }
                        xmlSerializer.text(type);
                        xmlSerializer.endTag("","Title");

                        xmlSerializer.startTag("","Number");
                        // A null number still yields an empty Number element, so every Phone has
                        // both children.
                        if (phoneNumber != null) {
                            xmlSerializer.text(phoneNumber);
                        }
                        xmlSerializer.endTag("","Number");
                        xmlSerializer.endTag("","Phone");

                    }
                    phoneCursor.close();
                    xmlSerializer.endTag("", "Phones");



                    xmlSerializer.startTag("", "Emails");
                    // Query and loop for every email of the contact
                    Cursor mails = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            new String[]{id}, null);

                    while (mails.moveToNext()) {
                        String emailId = mails.getString(mails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        int typeI = mails.getInt(mails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

                        xmlSerializer.startTag("","Email");
                        xmlSerializer.startTag("","Title");
                        String type = "";
                        // Email type codes differ from phone codes: 1 is Email.TYPE_HOME and 2 is
                        // TYPE_WORK, written as OFFICES. Everything else becomes OTHERS.
                        switch (typeI) {
                            case 1:
                                type = "HOME";
                                break;

                            case 2:
                                type = "OFFICES";
                                break;
                            default:
                                type = "OTHERS";
                                break;
                        }
                        xmlSerializer.text(type);
                        xmlSerializer.endTag("","Title");

                        xmlSerializer.startTag("","Address");
                        // A null address leaves an empty Address element, keeping the Email
                        // structure fixed.
                        if (emailId != null) {
                            xmlSerializer.text(emailId);
                        }
                        xmlSerializer.endTag("","Address");
                        xmlSerializer.endTag("","Email");

                    }
                    mails.close();
                    xmlSerializer.endTag("", "Emails");
                    xmlSerializer.endTag("", "User");
                }
            }
            // The outer cursor is closed only on the normal path. Users and the document are
            // closed after it.
            cursor.close();
            xmlSerializer.endTag("", "Users");
            xmlSerializer.endDocument();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // StringWriter holds everything serialized, complete or not if an exception was caught
        // above.
        return writer.toString();
    }
    /**
     * Removes children depth first because File.delete refuses a non-empty directory. Each delete
     * result is ignored, so a failure deep in the tree leaves its parents behind without any
     * signal.
     */
    private static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * The path may name a file or a directory. A path that does not exist just makes delete return
     * false quietly.
     */
    public static void DeleteFileOrDirectory(final String path)
    {
        final File file = new File(path);
        DeleteRecursive(file);
    }

    /**
     * Returns true whenever something already exists at the path, even a regular file. mkdir
     * creates only the last segment, so the parent must already exist or it returns false.
     */
    public static boolean CreateDirectory(final String path)
    {
        boolean status = true;

       final File file = new File(path);
        if(file.exists() == false)
        {
            status = file.mkdir();
        }

        return status;
    }
    /**
     * Same as CreateDirectory, but mkdirs also creates any missing parent directories.
     */
    public static boolean CreateDirectories(final String path)
    {
        boolean status = true;

        final File file = new File(path);
        if(file.exists() == false)
        {
            status = file.mkdirs();
        }

        return status;
    }

    /**
     * Produces newline-separated "key:value" lines, for example "PackageName:com.example.app\n"
     * followed by the URL, version and scheme lines. Each value is appended only when present.
     * Without a current Activity it returns an empty string.
     */
    public static String GetMiscInfo() {
        String miscInfo = "";
        Context context = TDPKitHelper.getActivity();
        if(context == null)
            return "";

        final String packageName = context.getPackageName();
        if(packageName != null)
        {
            miscInfo = miscInfo +  "PackageName:";
            miscInfo = miscInfo + packageName ;
            miscInfo = miscInfo + "\n";
        }
        // These values come from string resources compiled into the app.
        final String serverConnectionCheckURL =  context.getString(R.string.ICMLinkDetectionURL);
        if(serverConnectionCheckURL != null)
        {
            miscInfo = miscInfo +  "ICMLinkDetectionURL:";
            miscInfo = miscInfo + serverConnectionCheckURL;
            miscInfo = miscInfo + "\n";
        }

        String tdpkit_version =  context.getString(R.string.tdpkit_version);
        if(tdpkit_version != null)
        {
            miscInfo = miscInfo +  "tdpkit_version:";
            miscInfo = miscInfo + tdpkit_version;
            miscInfo = miscInfo + "\n";
        }
        final String tdpkit_iqo_custom_url_scheme =  context.getString(R.string.tdpkit_iqo_custom_url_scheme);

        if(tdpkit_iqo_custom_url_scheme != null)
        {
            miscInfo = miscInfo +  "tdpkit_iqo_custom_url_scheme:";
            miscInfo = miscInfo + tdpkit_iqo_custom_url_scheme;
            miscInfo = miscInfo + "\n";
        }

        final String tdpkit_tdp_custom_url_scheme =  context.getString(R.string.tdpkit_tdp_custom_url_scheme);

        if(tdpkit_tdp_custom_url_scheme != null)
        {
            miscInfo = miscInfo +  "tdpkit_tdp_custom_url_scheme:";
            miscInfo = miscInfo + tdpkit_tdp_custom_url_scheme;
            miscInfo = miscInfo + "\n";
        }

        // The version code is the integer from the installed package's PackageInfo. A failed
        // lookup only prints the trace and skips this line.
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0
            );
            String versionCode =  String.valueOf(packageInfo.versionCode);
            if(versionCode != null)
            {
                miscInfo = miscInfo +  "versionCode:";
                miscInfo = miscInfo + versionCode;
                miscInfo = miscInfo + "\n";
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Read from the application's manifest meta-data. Bundle.getString returns null when the
        // key is missing or its value is not a string, and then no line is added.
        final String JPUSH_APPKEY = "JPUSH_APPKEY";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                String jpush_appkey = bundle.getString(JPUSH_APPKEY);
                if(jpush_appkey != null)
                {
                    miscInfo = miscInfo +  JPUSH_APPKEY+":";
                    miscInfo = miscInfo + jpush_appkey;
                    miscInfo = miscInfo + "\n";
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Both failures are logged and the text built so far is still returned.
            AegisLog.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            AegisLog.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        return miscInfo;
    }
    /**
     * Lists the file path (the DATA column) of every image in the external MediaStore collection
     * as Root/Photos/All/Item/ImageUrl elements. The resolver again comes from TDPKitHelper's
     * Activity.
     */
    public static String PopulatePhotoAlbum()
    {
        String url = "";
        Cursor cursor = null;
        int column_index_data = 0;
        ContentResolver cr = TDPKitHelper.getActivity().getContentResolver();
        String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        String where = "";
        cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, null, null);

        // Positions the cursor on the first row before the loop. The loop then reads and advances
        // once per row.
        cursor.moveToFirst();

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "Root");
            xmlSerializer.startTag("", "Photos");
            xmlSerializer.startTag("", "All");
            // The loop is count-driven and advances at the end of each pass. With 3 rows: read row
            // 0, move to 1, read, move to 2, read, move past the end. When i reaches 3 the loop
            // stops without reading the invalid position.
            for(int i = 0 ; i < cursor.getCount()  ; i++)
            {
                // Looks up the same column index on every pass. getColumnIndexOrThrow throws if
                // DATA were absent from the projection.
                column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                url = cursor.getString(column_index_data);
                xmlSerializer.startTag("", "Item");
                xmlSerializer.startTag("", "ImageUrl");
                xmlSerializer.text(url);
                xmlSerializer.endTag("", "ImageUrl");
                xmlSerializer.endTag("", "Item");
                cursor.moveToNext();
            }
            xmlSerializer.endTag("", "All");
            xmlSerializer.endTag("", "Photos");
            xmlSerializer.endTag("", "Root");
            xmlSerializer.endDocument();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Closed after the try, so the cursor is released even when serialization fails.
        cursor.close();
        return writer.toString();
    }

    /**
     * Returns "yes" when Bluetooth LE exists and the adapter is on. It returns "errErrBLEOff" when
     * the adapter is off, and "errErrBLENotSupported" for every other case, including exceptions.
     * API level 18 is where the Bluetooth LE APIs start.
     */
    public static String isBLEEnabled(final Context context)
    {
        if (android.os.Build.VERSION.SDK_INT >= 18)
        {
            PackageManager packageManager = context.getPackageManager();
            try {
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
                {
                    // getDefaultAdapter returns null on a device without Bluetooth, which is
                    // reported as not supported.
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if(bluetoothAdapter != null)
                    {
                        if(bluetoothAdapter.isEnabled())
                            return "yes";
                        else
                        {
                            AegisLog.d(TAG, "isBLEEnabled::BLE not turn on");
                            return "errErrBLEOff";
                        }

                    }
                    else
                    {
                        return "errErrBLENotSupported";
                    }
                }
                else
                {
                    AegisLog.d(TAG, "isBLEEnabled::doesn't have BLE");
                    return "errErrBLENotSupported";
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            return "errErrBLENotSupported";
        }
        else
        {
            AegisLog.d(TAG, "isBLEEnabled::Api Level Lower than 18");
            return "errErrBLENotSupported";
        }
    }

    /**
     * incrementAndGet returns the new value, so ids run 1, 2, 3, and so on for the life of the
     * process.
     */
    public static int getID() {
        return counter.incrementAndGet();
    }
    /**
     * Copy data.zip from assets to local storage and unpack it when the app version has changed.
     * @param context -- Put java context object here.
     */
    public static void copyAssetIfNeccessary(final Context context) {
        if(context == null)
            return;

        // checkIfNewVersion saves the current version code before any copying happens. A copy or
        // unpack that fails is therefore not retried until the version code changes again.
        if(checkIfNewVersion(context) == false)
            return;

        final File fileDir = context.getFilesDir();
        boolean isOK = false;
        String fileDirString = fileDir.toString();
        // Any old archive is removed so the asset copy starts from a fresh file.
        DeleteFileOrDirectory(fileDirString + "/data.zip");

        // The data folder is created inside the files directory, which already exists, so mkdir is
        // enough. Its old contents are not cleared: extraction overwrites files with the same
        // name, and files missing from the new archive remain.
        File textDataDir = new File(context.getFilesDir().toString() + "/data");
        if(textDataDir.exists() == false)
        {
            textDataDir.mkdir();
        }
        // The streams close again after an IOException; closing twice does nothing.
        try (InputStream inputStream = context.getAssets().open("data.zip");
                OutputStream out = new FileOutputStream(fileDirString + "/data.zip")) {
            copyFile(inputStream, out);
            inputStream.close();
            out.flush();
            out.close();

            // isOK is set only after the whole copy finished without an IOException, so a partial
            // data.zip is never unpacked.
            isOK = true;
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy asset file: " + "data.zip", e);
        }

        if(isOK)
        {
            // The trailing slash is required because unpackZip builds paths by plain string
            // joining. Entries land relative to the files directory, and the boolean result is not
            // checked.
            unpackZip(fileDirString + "/", "data.zip");
        }
    }

    /**
     * Read data from the input stream and write them to output stream.
     * @param inputStream -- Source to copy in.
     * @param outputStream -- Copy to this output stream.
     * @throws IOException
     */
    static private void copyFile(InputStream inputStream, OutputStream outputStream)
            throws IOException {
        // Copies in 8 KB chunks until read returns -1. Neither stream is closed here, so the
        // caller keeps ownership of both.
        byte[] buffer = new byte[4096 * 2]; //8192 = 8K
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
    }

    /**
     * Unpack the zip file.
     * @param path -- Zip file path.
     * @param filename -- Zip file.
     * @return Return true if the unzipping is ok, false if there is something wrong.
     */
    private static boolean unpackZip(String path, String filename)
    {
        // Declared outside the try so the finally block can close the stream even after an
        // exception.
        ZipInputStream zis = null;
        try
        {
            // Paths are joined by plain concatenation, so path must end with a separator: "files/"
            // plus "data.zip" works, but without the slash the name would be wrong.
            String filenameZip = path + filename;
            FileInputStream fis = new FileInputStream(filenameZip);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;
            byte[] buffer = new byte[4096 * 2]; //8192 = 8K
            while ((ze = zis.getNextEntry()) != null)
            {
                String entryName = ze.getName();
                // Any entry whose name contains "__MACOSX" anywhere, at any depth, is skipped
                // without being written.
                if(-1 != entryName.indexOf("__MACOSX"))
                {
                    continue;
                }

                // Directory entries create their folder along with its parents. A file entry needs
                // its parent folder to exist already, normally made by an earlier directory entry.
                // Otherwise FileOutputStream throws and the whole unpack returns false.
                if(ze.isDirectory() == true)
                {
                    File dir = new File(path + entryName);
                    dir.mkdirs();
                }
                else
                {
                    try (FileOutputStream fout = new FileOutputStream(path + entryName))
                    {
                        // For the current entry, read returns -1 at the entry's end rather than
                        // the archive's end, so each file gets exactly its own bytes.
                        for (int c = zis.read(buffer); c != -1; c = zis.read(buffer))
                        {
                            fout.write(buffer, 0, c);
                        }
                    }
                    zis.closeEntry();
                }
            }
            zis.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.d(TAG, "unpackZip error: " + e.getMessage());
            // The first IOException ends extraction. Entries written before it stay on disk.
            return false;
        }
        finally
        {
            try
            {
                // Closing a ZipInputStream a second time has no effect, so this second close in
                // the finally is harmless after the normal close above.
                if (zis != null) zis.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Returns true on the first run, when no key is saved yet, or whenever the saved code differs
     * from the installed one. In both cases it saves the installed code with a synchronous commit.
     * Example: saved "41" and installed 42 returns true and saves "42", and the next call returns
     * false.
     */
    public static boolean checkIfNewVersion(final Context context)
    {
        boolean ifNewVersion = false;

        if(context == null)
            return false;

        PackageInfo packageInfo = null;
        try {
            final PackageManager manager = context.getPackageManager();
            packageInfo = manager.getPackageInfo(
                    context.getPackageName(), 0
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        final int currentVersionCode = packageInfo.versionCode;

        final SharedPreferences settingsFile = context.getSharedPreferences(PREFS_NAME, 0);
        if(settingsFile.contains(LAST_VERSION_CODE))
        {
            // The "0" default is never used, because the key's presence was checked just above.
            final String lastVersionCodeString = settingsFile.getString(LAST_VERSION_CODE, "0");
            int lastVersionCode = Integer.valueOf(lastVersionCodeString).intValue();
            if(lastVersionCode != currentVersionCode)
            {
                ifNewVersion = true;
                SharedPreferences.Editor editor = settingsFile.edit();
                editor.putString(LAST_VERSION_CODE, String.valueOf(currentVersionCode));
                editor.commit();
            }
        }
        else
        {
            ifNewVersion = true;
            SharedPreferences.Editor editor = settingsFile.edit();
            editor.putString(LAST_VERSION_CODE, String.valueOf(currentVersionCode));
            editor.commit();
        }
        return ifNewVersion;
    }
    public static String getIMEI()
    {
        final Activity activity = TDPKitHelper.getActivity();
        if(activity == null)
            return "";

        return "";
    }

    /**
     * When the model already begins with the manufacturer, only the model is shown. Example:
     * manufacturer "maker" and model "maker X1" give "Maker X1", while model "X1" alone gives
     * "Maker X1" too. The prefix test is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest unchanged. Null or empty input gives
     * an empty string.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    /**
     * Encodes as PNG, which is lossless, so the quality value 100 is ignored. Recycling happens
     * only after compress has read the pixels, and the caller must not use the bitmap again when
     * needRecycle is true.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect. The bytes were already taken by
            // toByteArray.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
