/*
 * Maps server file paths that contain an "Uploads" segment to local copies under uploadFolderPath
 * on external storage, and saves picked files into per-owner Uploads subfolders. Save methods
 * build each folder level in order through createFolder, create the target file and copy the
 * source into it. Lookups turn a download URL into a local path with getFileLocalPath and check it
 * with isInsideUploadFolder before deleting or decoding. getSavedFiles walks the local Uploads
 * tree into the shared static result list, and removeProfilePic queues server deletion of each
 * avatar before wiping the local folders.
 */
package com.caltabex.pharmatool.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.caltabex.pharmatool.DAL.FileDownloadManagmentDAL;
import com.caltabex.pharmatool.DAL.Objects.Views.FileInfo;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.util.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UploadUtil {

    /**
     * Ends with a slash, so callers may pass relative paths with or without a leading one;
     * java.io.File collapses the doubled separator.
     */
    public static String uploadFolderPath =
            Environment.getExternalStorageDirectory() + "/Android/data/com.caltabex.pharmatool/files/";
    /**
     * Shared output of listFilesForFolder. getSavedFiles hands back this same instance, so a later
     * call clears what an earlier caller still holds.
     */
    public static ArrayList<FileInfo> result = new ArrayList<>();

    /**
     * Takes the text after the last '/', or after the last '\' only when there is no '/'. With
     * neither, -1 + 1 = 0 and the whole string is returned. Example: "Uploads/a/b.pdf" gives
     * "b.pdf".
     */
    public static String getFileName(String fileNameUrl) {
        int NameStartRnge = fileNameUrl.lastIndexOf("/");
        if (NameStartRnge == -1)
            NameStartRnge = fileNameUrl.lastIndexOf("\\");
        NameStartRnge++;
        return fileNameUrl.substring(NameStartRnge);
    }

    /**
     * Resolves folderPath against uploadFolderPath and creates a single level with mkdir, so the
     * parent must already exist. Returns the existing folder, the newly created one, or null when
     * creation fails.
     */
    public static File createFolder(String folderPath) {
        File folderPathe = new File(uploadFolderPath + folderPath);
        if (!folderPathe.exists()) {
            if (folderPathe.mkdir())
                return folderPathe;
            else
                return null;
        } else
            return folderPathe;
    }

    /**
     * Same as createFolder but takes an absolute path; saveAnyFileLocal uses it to walk a chain of
     * already-resolved folders.
     */
    public static File createFolderOnlyOneFolder(String folderPath) {
        File folderPathe = new File(folderPath);
        if (!folderPathe.exists()) {
            if (folderPathe.mkdir())
                return folderPathe;
            else
                return null;
        } else
            return folderPathe;
    }

    /**
     * Turns a local path into a server path by removing the upload root and prefixing "~/":
     * uploadFolderPath + "Uploads/Expenses/7/a.jpg" becomes "~/Uploads/Expenses/7/a.jpg".
     */
    public static String getFileServerPath(String FileLocalPath) {
        String newString = "~/" + FileLocalPath.replace(uploadFolderPath, "");
        return newString;
    }

    /**
     * Cuts the path at "Uploads" and appends it to the configured server URL, so "~/Uploads/x.jpg"
     * becomes ServerUrl + "/Uploads/x.jpg". The path must contain "Uploads".
     */
    public static String buildDownloadableUrl(String fileServerPath) {

        return MyApplication.setting.ServerUrl + "/" + getFileServerPathFromDownloadUrlWithoutMark(fileServerPath);

    }


    /**
     * Three outcomes: a null input gives an empty string, a URL without "Uploads" gives null, and
     * otherwise the result is "~/" plus everything from "Uploads" on.
     */
    public static String getFileServerPathFromDownloadUrl(String downloadUrl) {
        if (downloadUrl == null)
            return "";
        int UplaodStartIndex = downloadUrl.indexOf("Uploads");
        if (UplaodStartIndex < 0)
            return null;
        String removableString = "~/";

        return removableString + downloadUrl.substring(UplaodStartIndex);
    }

    /**
     * Precondition: the input contains "Uploads"; otherwise indexOf gives -1 and substring throws.
     */
    public static String getFileServerPathFromDownloadUrlWithoutMark(String downloadUrl) {
        int UplaodStartIndex = downloadUrl.indexOf("Uploads");
        return downloadUrl.substring(UplaodStartIndex);

    }

    /**
     * Resolves the local copy and returns false when its canonical path leaves the upload root.
     * Also returns false when the file is absent or the delete fails.
     */
    public static boolean deleteFile(String fileServerPath) {
        File f = new File(getFileLocalPath(fileServerPath));
        if (!isInsideUploadFolder(f))
            return false;
        if (f.exists())
            return f.delete();
        else
            return false;
    }

    /**
     * Any failure while resolving the path counts as not existing, and no upload-root check is
     * applied here.
     */
    public static boolean isFileExists(String fileLocationUrl) {
        try {
            File f = new File(getFileLocalPath(fileLocationUrl));
            return f.exists();
        } catch (Exception exc) {
            return false;
        }
    }

    /**
     * Returns null when the path leaves the upload root, when decoding throws, or when
     * BitmapFactory cannot decode the file.
     */
    public static Bitmap getBitmap(String fileServerPath) {
        try {
            File f = new File(getFileLocalPath(fileServerPath));
            if (!isInsideUploadFolder(f))
                return null;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            return BitmapFactory.decodeFile(f.getAbsolutePath(), bmOptions);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the comparison. Matching
     * base + separator rather than the bare base stops a sibling such as .../files2 from passing
     * as inside .../files.
     */
    private static boolean isInsideUploadFolder(File file) {
        try {
            String base = new File(uploadFolderPath).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(base) || path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Keeps everything from "Uploads" on and prefixes the local root, so "X/Uploads/a.pdf" maps to
     * uploadFolderPath + "Uploads/a.pdf". Without "Uploads", substring(-1) throws and the input is
     * returned unchanged; a null input also comes back as null.
     */
    public static String getFileLocalPath(String downloadUrl) {
        try {
            downloadUrl = downloadUrl.substring(downloadUrl.indexOf("Uploads"));
            return uploadFolderPath + downloadUrl;
        } catch (Exception exc) {
            return downloadUrl;
        }
    }

    public static File saveExpensesFileLocally(String expenseID, String addedFileName, File File) {

        // Each level is created separately because createFolder makes only one directory. A
        // failure at any level is logged, and the method returns null.
        File uploadsFolder = createFolder("/Uploads");
        if (uploadsFolder != null) {
            File expensesFolder = createFolder("/Uploads/Expenses");
            if (expensesFolder != null) {
                File ExpenseIdFolder = createFolder("/Uploads/Expenses/" + expenseID);
                if (ExpenseIdFolder != null) {
                    final File file = new File(ExpenseIdFolder.getAbsolutePath() + "/" + addedFileName);
                    try {
                        // A failed createNewFile is only printed. The copy is still attempted, and
                        // the file object is returned either way.
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    FileUtil.copy(File, file);


                    return file;
                } else {
                    Log.i("UploadFile", "Cannot create expense Id Folder");
                }
            } else {
                Log.i("UploadFile", "Cannot create Expenses  Folder");
            }
        } else {
            Log.i("UploadFile", "Cannot create uploads folder");
        }

        return null;

    }


    public static File saveCallCommentsFileLocally(String ExpenseID, String addedFileName, File File) {

        File uploadsFolder = createFolder("Uploads");
        if (uploadsFolder != null) {
            File expensesFolder = createFolder("/Uploads/VisitComments");
            if (expensesFolder != null) {
                File ExpenseIdFolder = createFolder("/Uploads/VisitComments/" + ExpenseID);
                if (ExpenseIdFolder != null) {
                    // Comment photos are stored as <addedFileName>.jpg under
                    // VisitComments/<ExpenseID>.
                    final File file = new File(ExpenseIdFolder.getAbsolutePath() + "/" + addedFileName + ".jpg");
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    FileUtil.copy(File, file);

                    return file;
                } else {
                    Log.i("UploadFile", "Cannot create FK_CallId   Folder");
                }
            } else {
                Log.i("UploadFile", "Cannot create VisitComments  Folder");
            }
        } else {
            Log.i("UploadFile", "Cannot create uploads folder");
        }

        return null;

    }

    /**
     * The file lands in Uploads/<primaryFolder>/<primaryFolderGuid>/<addedFileName>. Because
     * createFolder makes one directory at a time, primaryFolder must be a single level.
     */
    public static File saveFileLocally(String primaryFolder, String primaryFolderGuid, String addedFileName, File File) {

        File uploadsFolder = createFolder("/Uploads");
        if (uploadsFolder != null) {
            File primaryFolderCreated = createFolder("/Uploads/" + primaryFolder);
            if (primaryFolderCreated != null) {
                File ExpenseIdFolder = createFolder("/Uploads/" + primaryFolder + "/" + primaryFolderGuid);
                if (ExpenseIdFolder != null) {
                    final File file = new File(ExpenseIdFolder.getAbsolutePath() + "/" + addedFileName);
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    FileUtil.copy(File, file);


                    return file;
                } else {
                    Log.i("UploadFile", "Cannot create expense Id Folder");
                }
            } else {
                Log.i("UploadFile", "Cannot create Expenses  Folder");
            }
        } else {
            Log.i("UploadFile", "Cannot create uploads folder");
        }

        return null;

    }

    public static File saveFileLocallyGeneric(String primaryFolder, String OwnerFolderId, String fileName, File file) {

        // Creates every cumulative prefix of primaryFolder: "Uploads/Visits" creates "/Uploads"
        // and then "/Uploads/Visits". Only the last level's result decides whether the method goes
        // on; failures at earlier levels are only logged.
        String[] paths = primaryFolder.split("/");
        String pathSeell = "";
        File finalFile = null;
        for (String path :
                paths) {
            pathSeell = pathSeell + "/" + path;
            finalFile = createFolder(pathSeell);
            if (finalFile == null)
                Log.i("createFolder", "errrrrr");
        }
        if (finalFile != null) {
            // The owner folder is resolved against uploadFolderPath, so primaryFolder is relative
            // to that root.
            File ExpenseIdFolder = createFolder(primaryFolder + "/" + OwnerFolderId);
            if (ExpenseIdFolder != null) {
                final File _file = new File(ExpenseIdFolder.getAbsolutePath() + "/" + fileName);
                try {
                    _file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileUtil.copy(file, _file);


                return _file;
            } else {
                Log.i("UploadFile", "Cannot create expense Id Folder");
            }
        } else {
            Log.i("UploadFile", "Cannot create Expenses  Folder");
        }


        return null;

    }


    public static File saveDoctorNotesFileLocally(String ExpenseIDFolder, String addedFileName, File File) {

        File uploadsFolder = createFolder("Uploads");
        if (uploadsFolder != null) {
            File expensesFolder = createFolder("/Uploads/DoctorNotes");
            if (expensesFolder != null) {

                // Doctor notes go straight into Uploads/DoctorNotes as <addedFileName>.jpg, with
                // no per-owner subfolder.
                final File file = new File(expensesFolder.getAbsolutePath() + "/" + addedFileName + ".jpg");
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileUtil.copy(File, file);

                return file;

            } else {
                Log.i("UploadFile", "Cannot create FK_CallId   Folder");
            }
        } else {
            Log.i("UploadFile", "Cannot create uploads folder");
        }

        return null;

    }

    /**
     * Copies one picture to two places: UserAvatars/<empId><name>.png and
     * EmployeeAvatars/<currentEmployeeId><name>.png. Returns both files in that order, or null if
     * any folder could not be created.
     */
    public static ArrayList<File> saveProfilePictureFileLocally(int empId, String addedFileName, File File) {
        ArrayList<File> userAndEmpPictures = null;
        File uploadsFolder = createFolder("Uploads");
        if (uploadsFolder != null) {
            File userAvatarFolder = createFolder("/Uploads/UserAvatars/");
            File empAvatarFolder = createFolder("/Uploads/EmployeeAvatars/");
            if (userAvatarFolder != null) {
                if (empAvatarFolder != null) {
                    final File userAvatarFilee = new File(userAvatarFolder.getAbsolutePath() + "/" + empId + addedFileName + ".png");
                    final File empAvatarFilee = new File(empAvatarFolder.getAbsolutePath() + "/" + Globals.currentEmployeeId + addedFileName + ".png");
                    try {
                        userAvatarFilee.createNewFile();

                        empAvatarFilee.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    FileUtil.copy(File, userAvatarFilee);

                    FileUtil.copy(File, empAvatarFilee);

                    userAndEmpPictures = new ArrayList<>();
                    userAndEmpPictures.add(userAvatarFilee);
                    userAndEmpPictures.add(empAvatarFilee);

                }

            }

        }

        return userAndEmpPictures;

    }


    /**
     * Downloads nothing: it makes sure the folder chain for the URL's path exists locally and
     * returns a file Uri for where the file belongs.
     */
    public static Uri saveAnyFileLocal(String downloadUrl) {

        try {

            downloadUrl = UploadUtil.getFileServerPathFromDownloadUrlWithoutMark(downloadUrl);
            // Rejects paths that would resolve outside the upload root, for example through ".."
            // segments.
            if (!isInsideUploadFolder(new File(uploadFolderPath + downloadUrl)))
                return null;
            String[] paths = downloadUrl.split("/");


            // create all non exists folders
            String folderPath = "";
            // Creates each folder except the last segment, which is the file name. The first level
            // goes through createFolder to get the absolute root; if that returns null, getPath
            // throws and the catch returns null. Example: "Uploads/Expenses/7/a.jpg" creates
            // Uploads, then Expenses, then 7.
            for (int i = 0; i < paths.length - 1; i++) {
                if (i == 0) {
                    folderPath = createFolder(folderPath + "/" + paths[i]).getPath();
                } else {
                    createFolderOnlyOneFolder(folderPath + "/" + paths[i]);
                    folderPath = folderPath + "/" + paths[i];
                }

            }


            folderPath = folderPath + "/" + UploadUtil.getFileName(downloadUrl);

            File serverFile = new File(folderPath);
            Uri fileUri = Uri.fromFile(serverFile);
            return fileUri;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAGG", e.toString());

        }


        return null;

    }

    /**
     * Signatures are saved as VisitSignatures/<ExpenseID>/<addedFileName>.jpg, built level by
     * level like the other save methods.
     */
    public static File saveSignatureFileLocally(String ExpenseID, String addedFileName, File File) {

        File uploadsFolder = createFolder("Uploads");
        if (uploadsFolder != null) {
            File expensesFolder = createFolder("/Uploads/VisitSignatures");
            if (expensesFolder != null) {
                File ExpenseIdFolder = createFolder("/Uploads/VisitSignatures/" + ExpenseID);
                if (ExpenseIdFolder != null) {
                    final File file = new File(ExpenseIdFolder.getAbsolutePath() + "/" + addedFileName + ".jpg");
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    FileUtil.copy(File, file);

                    return file;
                } else {
                    Log.i("UploadFile", "Cannot create expense Id Folder");
                }
            } else {
                Log.i("UploadFile", "Cannot create Expenses  Folder");
            }
        } else {
            Log.i("UploadFile", "Cannot create uploads folder");
        }

        return null;

    }

    /**
     * Depth-first walk that records each file with its parent folder relative to uploadFolderPath.
     * If a folder cannot be listed, listFiles returns null, which throws and is logged, ending the
     * walk.
     */
    public static void listFilesForFolder(final File folder) {
        try {
            for (final File fileEntry : folder.listFiles()) {
                if (fileEntry.isDirectory()) {
                    listFilesForFolder(fileEntry);
                } else {

                    String serverPath = fileEntry.getParent();
                    Log.i("UploadFile", "serverPath=" + serverPath);
                    serverPath = serverPath.replace(uploadFolderPath, "");
                    Log.i("UploadFile", "serverPath=" + serverPath);

                    FileInfo fileInfo = new FileInfo(fileEntry, serverPath);
                    // result is static; getSavedFiles clears it before each listing.
                    result.add(fileInfo);

                }
            }
        } catch (Exception exc) {
            Log.i("Expense", exc.toString());
        }


    }


    /**
     * Rebuilds the listing from uploadFolderPath/Uploads on each call.
     */
    public static ArrayList<FileInfo> getSavedFiles() {

        File folder = new File(uploadFolderPath + "Uploads");
        result.clear();
        listFilesForFolder(folder);
        return result;
    }

    /**
     * Builds the local file for a presentation URL without checking that it exists or stays inside
     * the upload root.
     */
    public static File getPresentationFile(String presentationUrl) {
        return new File(getFileLocalPath(presentationUrl));
    }

    /**
     * Lists each avatar folder and queues every file's server URL for deletion before wiping the
     * folder. The listing has to happen first, because the server URLs come from the listed local
     * paths.
     */
    public static void removeProfilePic() {
        File file = new File(uploadFolderPath + "/Uploads/UserAvatars");
        File[] files = file.listFiles();
        // Nothing is queued when the avatar folder does not exist, since listFiles gives null.
        if (files != null)
        for (File fe : files) {
            FileDownloadManagmentDAL.insertUplaodFileTOBeDeletedFromServer(UploadUtil.buildDownloadableUrl(UploadUtil.getFileServerPath(fe.getPath())));
        }
        FileUtil.deleteDirectoryFiles(file);


        File fileEmp = new File(uploadFolderPath + "/Uploads/EmployeeAvatars");
        File[] filesEmp = fileEmp.listFiles();
        if (filesEmp != null)
        for (File fe : filesEmp) {
            FileDownloadManagmentDAL.insertUplaodFileTOBeDeletedFromServer(UploadUtil.buildDownloadableUrl(UploadUtil.getFileServerPath(fe.getPath())));
        }
        FileUtil.deleteDirectoryFiles(fileEmp);
    }
}
