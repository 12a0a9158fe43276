package resto.utils.hashing;

import java.util.Collections;
import java.util.SortedMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The results of checking the integrity of files using hashes
 */
public class FilesHashValidationResult {
  @NotNull
  private final SortedMap<String, FileCheckSumState> allFiles;
  @NotNull
  private final SortedMap<String, FileCheckSumState> addedFiles;
  @NotNull
  private final SortedMap<String, FileCheckSumState> changedFiles;
  @NotNull
  private final SortedMap<String, FileCheckSumState> deletedFiles;
  @NotNull
  private final SortedMap<String, FileCheckSumState> equalFiles;
  @NonNls
  @NotNull
  private final String systemMessage;

  /**
   * Creates an empty result with all file maps empty
   *
   * @param systemMessage system message describing the result
   */
  public FilesHashValidationResult(@NotNull String systemMessage) {
    // All five maps are empty, so isEmpty() is true and isValid() is false; only the message tells
    // the caller what happened.
    this.allFiles = Collections.emptySortedMap();
    this.addedFiles = Collections.emptySortedMap();
    this.changedFiles = Collections.emptySortedMap();
    this.deletedFiles = Collections.emptySortedMap();
    this.equalFiles = Collections.emptySortedMap();
    this.systemMessage = systemMessage;
  }

  /***
   *
   * @param allFiles all checked files
   * @param addedFiles changes relative to the current source hash file, i.e. the files for which a record is missing
   * @param changedFiles changes relative to the current source hash file, i.e. the files for which there is a record, but which have a different check sum
   * @param deletedFiles changes relative to the current source hash file, which contained records for files that are now missing
   * @param equalFiles files whose check sum matches the record
   */
  public FilesHashValidationResult(@NotNull SortedMap<String, FileCheckSumState> allFiles, @NotNull SortedMap<String, FileCheckSumState> addedFiles, @NotNull SortedMap<String, FileCheckSumState> changedFiles,
                                   @NotNull SortedMap<String, FileCheckSumState> deletedFiles, @NotNull SortedMap<String, FileCheckSumState> equalFiles) {
    // The maps are stored and returned by the getters as given, so later changes to them by the
    // caller show up here.
    this.allFiles = allFiles;
    this.addedFiles = addedFiles;
    this.changedFiles = changedFiles;
    this.deletedFiles = deletedFiles;
    this.equalFiles = equalFiles;
    // An empty message means the suffix is left out of toString() and formatDetailedChanges().
    this.systemMessage = "";
  }

  public boolean isValid() {
    // Valid needs at least one checked file and one matching file, with nothing added, changed or
    // deleted. A result with no files at all is never valid.
    return !allFiles.isEmpty() && addedFiles.isEmpty() && changedFiles.isEmpty() && deletedFiles.isEmpty() && !equalFiles.isEmpty();
  }

  public boolean isEmpty() {
    return allFiles.isEmpty() && addedFiles.isEmpty() && changedFiles.isEmpty() && deletedFiles.isEmpty() && equalFiles.isEmpty();
  }


  @NotNull
  public SortedMap<String, FileCheckSumState> getAllFiles() {
    return this.allFiles;
  }

  @NotNull
  public SortedMap<String, FileCheckSumState> getAddedFiles() {
    return this.addedFiles;
  }

  @NotNull
  public SortedMap<String, FileCheckSumState> getChangedFiles() {
    return this.changedFiles;
  }

  @NotNull
  public SortedMap<String, FileCheckSumState> getDeletedFiles() {
    return this.deletedFiles;
  }

  @NotNull
  public SortedMap<String, FileCheckSumState> getEqualFiles() {
    return this.equalFiles;
  }

  @NotNull
  public String getSystemMessage() {
    return this.systemMessage;
  }


  /**
   *
   * @param maxSize maximum number of files listed per section; if there are more, only the first are listed
   * @return multi-line string indicating what is valid/invalid, and various lists
   */
  public String formatDetailedChanges(int maxSize) {
    // Lists only the added, changed and deleted sections; equal files are counted but not listed.
    // Empty sections add nothing.
    return String.format("%s{%s, added: %d, changed: %d, deleted: %d, equal: %d}%s%n%s%s%s", this.getClass().getSimpleName(), isValid() ? "valid" : "not valid",
                         addedFiles.size(), changedFiles.size(), deletedFiles.size(),
                          equalFiles.size(),
                         systemMessage.isEmpty() ? "" : ": " + systemMessage,
                         formatFilesList("Added", maxSize, addedFiles),
                          formatFilesList("Changed", maxSize, changedFiles),
                         formatFilesList("Deleted", maxSize, deletedFiles));
  }

  /**
   *
   * @param name the added/changed/deleted section name
   * @param maxSize maximum number of files listed; if there are more, only the first are listed
   * @param files the map of hashed files list
   * @return string with list of sorted file names
   */
  @NotNull
  public String formatFilesList(String name, int maxSize, SortedMap<String, FileCheckSumState> files) {
    // With 3 files and maxSize 2 the header reads "Changed (first 2 of 3):"; with 2 files it reads
    // "Changed (2):". Files are listed in key order because the map is sorted. A negative maxSize
    // makes limit throw IllegalArgumentException.
    return files.isEmpty() ? "" : String.format("%s (%s):%n%s%n", name, files.size() <= maxSize ? files.size() : String.format("first %d of %d", maxSize, files.size()), files.values().stream().limit(maxSize).map(FileCheckSumState::formatDetails).collect(Collectors.joining(System.lineSeparator())));
  }

  /**
   * @return overview string indicating what is valid/invalid, and file counts
   */
  @Override
  public String toString() {
    return String.format("%s{%s, added: %d, changed: %d, deleted: %d, equal: %d}%s", this.getClass().getSimpleName(), isValid() ? "valid" : "not valid",
            addedFiles.size(), changedFiles.size(), deletedFiles.size(),
            equalFiles.size(),
            systemMessage.isEmpty() ? "" : ": " + systemMessage
    );
  }
}
