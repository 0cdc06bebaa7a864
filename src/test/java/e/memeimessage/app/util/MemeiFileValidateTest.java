package e.memeimessage.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemeiFileValidateTest {
    @Test
    public void backupFileMustBeJson() throws Exception {
        MemeiFileValidate.validateBackUpJSON("[{\"conversation\":{}}]");
        Exception e = assertThrows(Exception.class, () -> MemeiFileValidate.validateBackUpJSON("not a {backup"));
        assertEquals("Invalid backup file", e.getMessage());
    }
}
