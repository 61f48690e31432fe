package kd.scm.rebm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.scm.bid.common.constant.FormTypeConstants;
import kd.scm.ten.opplugin.TenRegistrationOperationServicePlugin;

/** Lies in a kd.scm.rebm package, so that it can be the caller of the rebm app. */
public class FormTypeConstantsTest {

    @Test
    public void formIdFollowsTheCallersApp() {
        assertEquals("rebm_supplierinvitation", FormTypeConstants.getFormConstant("supplierinvitation", getClass()));
        assertEquals("bid_supplierinvitation", FormTypeConstants.getFormConstant("supplierinvitation", TenRegistrationOperationServicePlugin.class));
    }
}
