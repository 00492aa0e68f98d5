/*
 * Carries display settings for a document download bar, with colors and texts as strings and sizes
 * as ints. It also holds messages for failed, cancelled and finished downloads and for failed web
 * content, plus a flag that enables offline loading. It is Parcelable, so an activity can receive
 * it as an Intent extra and keep it in its saved state. writeToParcel and the Parcel constructor
 * handle the fields in one fixed order, so any added field must go at the same position in both.
 */
package de.sollazo.weekliwebwidgets.download;

import android.os.Parcel;
import android.os.Parcelable;

public class WISDocumentBrowserConf implements Parcelable {
    private String DownloadBarBackground;
    private String downloadBarTitle;
    private String downloadBarTitleColor;
    private int downloadBarTitleSize;
    private String downloadBarProgressColor;
    private int downloadBarProgressSize;
    private String downloadBarCancel;
    private String downloadBarCancelColor;
    private int downloadBarCancelSize;
    private String downloadBarLineColor;
    private String downloadFailedText;
    private String downloadCancelledText;
    private String downloadFinishText;
    private String webContentFailedText;
    /**
     * Defaults to false, so WISWebDocumentActivity uses its online browser unless the setter
     * enables offline loading.
     */
    private boolean loadOfflineDocumentOnOpenDocumentViewer = false;

    /**
     * Leaves every string null and every size 0 until the setters run.
     */
    public WISDocumentBrowserConf() {
    }

    /**
     * Rebuilds a configuration by reading values in exactly the order writeToParcel wrote them.
     * Reading a string where an int was written would shift every later field, so the two lists
     * must change together.
     */
    protected WISDocumentBrowserConf(Parcel in) {
        DownloadBarBackground = in.readString();
        downloadBarTitle = in.readString();
        downloadBarTitleColor = in.readString();
        // Sizes are plain ints with no range check, so whatever was written, including 0 or
        // negatives, comes back unchanged.
        downloadBarTitleSize = in.readInt();
        downloadBarProgressColor = in.readString();
        downloadBarProgressSize = in.readInt();
        downloadBarCancel = in.readString();
        downloadBarCancelColor = in.readString();
        downloadBarCancelSize = in.readInt();
        downloadBarLineColor = in.readString();
        downloadFailedText = in.readString();
        downloadCancelledText = in.readString();
        downloadFinishText = in.readString();
        webContentFailedText = in.readString();
        // The flag is read last because it was written last.
        loadOfflineDocumentOnOpenDocumentViewer = in.readBoolean();
    }

    public String getDownloadBarBackground() {
        return DownloadBarBackground;
    }

    /**
     * Writes the capitalized field without this, since the parameter name differs from it in case.
     */
    public void setDownloadBarBackground(String downloadBarBackground) {
        DownloadBarBackground = downloadBarBackground;
    }

    public String getDownloadBarTitle() {
        return downloadBarTitle;
    }

    public void setDownloadBarTitle(String downloadBarTitle) {
        this.downloadBarTitle = downloadBarTitle;
    }

    public String getDownloadBarTitleColor() {
        return downloadBarTitleColor;
    }

    public void setDownloadBarTitleColor(String downloadBarTitleColor) {
        this.downloadBarTitleColor = downloadBarTitleColor;
    }

    public int getDownloadBarTitleSize() {
        return downloadBarTitleSize;
    }

    public void setDownloadBarTitleSize(int downloadBarTitleSize) {
        this.downloadBarTitleSize = downloadBarTitleSize;
    }

    public String getDownloadBarProgressColor() {
        return downloadBarProgressColor;
    }

    public void setDownloadBarProgressColor(String downloadBarProgressColor) {
        this.downloadBarProgressColor = downloadBarProgressColor;
    }

    public int getDownloadBarProgressSize() {
        return downloadBarProgressSize;
    }

    public void setDownloadBarProgressSize(int downloadBarProgressSize) {
        this.downloadBarProgressSize = downloadBarProgressSize;
    }

    public String getDownloadBarLineColor() {
        return downloadBarLineColor;
    }

    public String getDownloadBarCancel() {
        return downloadBarCancel;
    }

    public void setDownloadBarCancel(String downloadBarCancel) {
        this.downloadBarCancel = downloadBarCancel;
    }

    public String getDownloadBarCancelColor() {
        return downloadBarCancelColor;
    }

    public void setDownloadBarCancelColor(String downloadBarCancelColor) {
        this.downloadBarCancelColor = downloadBarCancelColor;
    }

    public int getDownloadBarCancelSize() {
        return downloadBarCancelSize;
    }

    public void setDownloadBarCancelSize(int downloadBarCancelSize) {
        this.downloadBarCancelSize = downloadBarCancelSize;
    }

    public void setDownloadBarLineColor(String downloadBarLineColor) {
        this.downloadBarLineColor = downloadBarLineColor;
    }

    public String getDownloadFailedText() {
        return downloadFailedText;
    }

    public void setDownloadFailedText(String downloadFailedText) {
        this.downloadFailedText = downloadFailedText;
    }

    public String getDownloadCancelledText() {
        return downloadCancelledText;
    }

    public void setDownloadCancelledText(String downloadCancelledText) {
        this.downloadCancelledText = downloadCancelledText;
    }

    public String getDownloadFinishText() {
        return downloadFinishText;
    }

    public void setDownloadFinishText(String downloadFinishText) {
        this.downloadFinishText = downloadFinishText;
    }

    public String getWebContentFailedText() {
        return webContentFailedText;
    }

    public void setWebContentFailedText(String webContentFailedText) {
        this.webContentFailedText = webContentFailedText;
    }

    public boolean isLoadOfflineDocumentOnOpenDocumentViewer() {
        return loadOfflineDocumentOnOpenDocumentViewer;
    }

    public void setLoadOfflineDocumentOnOpenDocumentViewer(boolean loadOfflineDocumentOnOpenDocumentViewer) {
        this.loadOfflineDocumentOnOpenDocumentViewer = loadOfflineDocumentOnOpenDocumentViewer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null: Parcel records a null marker and readString returns null for it, so
        // unset texts survive the round trip.
        dest.writeString(DownloadBarBackground);
        dest.writeString(downloadBarTitle);
        dest.writeString(downloadBarTitleColor);
        dest.writeInt(downloadBarTitleSize);
        dest.writeString(downloadBarProgressColor);
        dest.writeInt(downloadBarProgressSize);
        dest.writeString(downloadBarCancel);
        dest.writeString(downloadBarCancelColor);
        dest.writeInt(downloadBarCancelSize);
        dest.writeString(downloadBarLineColor);
        dest.writeString(downloadFailedText);
        dest.writeString(downloadCancelledText);
        dest.writeString(downloadFinishText);
        dest.writeString(webContentFailedText);
        // Written last to mirror the read in the Parcel constructor.
        dest.writeBoolean(loadOfflineDocumentOnOpenDocumentViewer);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, for example when
     * getParcelableExtra or getParcelable runs in WISWebDocumentActivity.
     */
    public static final Creator<WISDocumentBrowserConf> CREATOR = new Creator<WISDocumentBrowserConf>() {
        @Override
        public WISDocumentBrowserConf createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, which reads in writeToParcel's order.
            return new WISDocumentBrowserConf(in);
        }

        @Override
        public WISDocumentBrowserConf[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new WISDocumentBrowserConf[size];
        }
    };
}
