// Stand-in of the host platform (kd.bos API), not the platform: runs an operation plug-in as the platform does.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;

public class OperationServiceHelper {

    /** Prepares, validates and, when no validator added an error, runs the transaction; gives back the errors. */
    public static List<String> executeOperate(String operationKey, AbstractOperationServicePlugIn plugIn, DynamicObject... dataEntities) {
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validators);
        ExtendedDataEntity[] extendedDataEntities = Arrays.stream(dataEntities).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        List<String> errors = new ArrayList<>();
        for (AbstractValidator validator : validators.getValidators()) {
            errors.addAll(validator.run(operationKey, extendedDataEntities));
        }
        if (errors.isEmpty()) {
            plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, dataEntities));
        }
        return errors;
    }
}
