/*
 * Error reply sent as the error XML root, carrying failure text plus the feature set that every
 * FranchiseMessageDto fills on construction.
 */
package resto.franchise.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "error")
@XmlAccessorType(XmlAccessType.FIELD)
public class ErrorMessageDto extends FranchiseMessageDto {

    @XmlElement(name = "errorMessage")
    @Nullable
    private String errorMessage;

    @XmlElement(name = "errorCause")
    @Nullable
    private String errorCause;

    @SuppressWarnings("unused")
    private ErrorMessageDto() {
        super();
    }

    public ErrorMessageDto(@Nullable String data, @NotNull String stackTrace) {

        super();

        // The stack trace goes into the errorMessage element, and the possibly-null data argument
        // goes into errorCause.
        this.errorMessage = stackTrace;
        this.errorCause = data;
    }
}
