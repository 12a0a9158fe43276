package resto.utils.hashing;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The check sum state of one file: the sum recorded in the hash file and the sum computed now.
 * Either is null when there is none (a file added since the record, or deleted since).
 */
public class FileCheckSumState {
  @NonNls
  @NotNull
  private final String fileName;
  @Nullable
  private final String recordedCheckSum;
  @Nullable
  private final String actualCheckSum;

  /**
   * @param fileName         file path as listed in the hash file
   * @param recordedCheckSum check sum from the hash file, null if the file has no record
   * @param actualCheckSum   check sum of the file now, null if the file is missing
   */
  public FileCheckSumState(@NotNull String fileName, @Nullable String recordedCheckSum, @Nullable String actualCheckSum) {
    this.fileName = fileName;
    this.recordedCheckSum = recordedCheckSum;
    this.actualCheckSum = actualCheckSum;
  }

  /**
   * One line: the file name with the recorded and the actual check sums, e.g.
   * "lib/a.jar: recorded 1f2e..., actual 9c0d...".
   */
  @NotNull
  public String formatDetails() {
    // A null sum shows as "(none)": a file added after the record reads "recorded (none)", and a
    // deleted one reads "actual (none)".
    return String.format("%s: recorded %s, actual %s", fileName,
        recordedCheckSum == null ? "(none)" : recordedCheckSum,
        actualCheckSum == null ? "(none)" : actualCheckSum);
  }
}
