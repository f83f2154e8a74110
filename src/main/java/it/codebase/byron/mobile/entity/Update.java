/*
 * Holds one update record for an appointment: its id, the TipoUpdate kind, the appointment day and
 * a last-update value, with plain getters and setters. No field carries @Expose, unlike the other
 * entities in this package.
 */
package it.codebase.byron.mobile.entity;

import it.codebase.byron.mobile.entity.enumer.TipoUpdate;

public class Update {

        private Long id;
        private TipoUpdate tipoUpdate;
        /**
         * Boxed Long, so it reads null until set; the same holds for every field in this class.
         */
        private Long dataAppuntamento;
        private Long lastUpdate;
       
        /**
         * id dell'appuntamento
         */
        public Long getId() {
                return id;
        }
        public void setId(Long id) {
                this.id = id;
        }
       
        /**
         * tipo di update
         */
        public TipoUpdate getTipoUpdate() {
                return tipoUpdate;
        }
        public void setTipoUpdate(TipoUpdate tipoUpdate) {
                this.tipoUpdate = tipoUpdate;
        }
       
       
        /**
         * Giorno dell'appuntamento
         */
        public Long getDataAppuntamento() {
                return dataAppuntamento;
        }
        public void setDataAppuntamento(Long dataAppuntamento) {
                this.dataAppuntamento = dataAppuntamento;
        }

        /**
         * Returned exactly as stored; nothing in this class fills it in, so callers must set it.
         */
        public Long getLastUpdate() {
            return lastUpdate;
        }

        public void setLastUpdate(Long lastUpdate) {
            this.lastUpdate = lastUpdate;
        }
       
       
}
